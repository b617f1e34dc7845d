package com.brarirex.ui.vm

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The id is a fixed key for each kind of alert, e.g. "pending_requests".
 */
data class Alert(
    val id: String,
    val severity: AlertSeverity,
    val icon: ImageVector,
    val title: String,
    val detail: String,
    /** Screen to open when tapped; null if there is none. */
    val route: String?,
)
