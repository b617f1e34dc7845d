/*
 * A shared do-nothing callback for places that require a string handler.
 */
package com.brarirex.ui.screens

internal val noOpStringConsumer: (String) -> Unit = {}
