package com.brarirex.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.BuildInfo
import com.brarirex.ui.theme.AppColors
import com.brarirex.ui.theme.AppSpace
import com.brarirex.ui.theme.AppType

/**
 * Shared card showing the installed app version, read from BuildInfo.
 */
@Composable
fun AppVersionCard(modifier: Modifier = Modifier) {
    AppCard(modifier = modifier) {
        Text(BuildInfo.VERSION, fontSize = AppType.body, fontWeight = FontWeight.Bold, color = AppColors.TextPrimary)
        Spacer(Modifier.height(AppSpace.x1))
        // Both version lines come from BuildInfo, so they always match the installed build.
        Text("Version code ${BuildInfo.CODE}", fontSize = AppType.caption, color = AppColors.TextSecondary)
        // This stack line is fixed text and is not read from the build.
        Text("Native Kotlin (Compose Desktop) · Room offline DB", fontSize = AppType.caption, color = AppColors.TextTertiary, modifier = Modifier.padding(top = AppSpace.x1))
    }
}
