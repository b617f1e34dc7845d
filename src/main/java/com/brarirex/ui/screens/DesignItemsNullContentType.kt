/*
 * One shared lambda that ignores its argument and always returns null.
 */
package com.brarirex.ui.screens

internal val DesignItemsNullContentType = { _: Any? -> null }
