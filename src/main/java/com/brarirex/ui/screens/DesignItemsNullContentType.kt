/*
 * One shared lambda that ignores its argument and always returns null.
 */
package com.brarirex.ui.screens

private val DesignItemsNullContentType = { _: Any? -> null }
