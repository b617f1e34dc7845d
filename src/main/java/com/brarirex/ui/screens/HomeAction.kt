package com.brarirex.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A quick-action tile of the home screen.
 */
internal data class HomeAction(val label: String, val icon: ImageVector, val onClick: () -> Unit)
