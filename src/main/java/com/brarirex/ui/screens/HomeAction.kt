package com.brarirex.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Visible only inside this file because it is a private top-level declaration.
 */
private data class HomeAction(val label: String, val icon: ImageVector, val onClick: () -> Unit)
