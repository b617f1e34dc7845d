package com.brarirex.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

/** One tab of the bottom bar. */
data class BottomItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
    /** Routes that should also highlight this tab. */
    val alsoOwns: List<String> = emptyList(),
) {
    /**
     * Exact string match only; a null current route highlights no tab.
     */
    fun owns(route: String?): Boolean = route == this.route || route in alsoOwns
}
