/*
 * Content-type lambda that gives null for every item, whatever it receives.
 */
package com.brarirex.ui.screens

internal val DefaultItemContentType: (Any?) -> Any? = { null }
