/*
 * A shared do-nothing callback for places that require a click handler.
 */
package com.brarirex.ui.screens

internal val noOpAction: () -> Unit = {}
