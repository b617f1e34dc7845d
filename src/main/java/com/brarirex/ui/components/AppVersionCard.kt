package com.brarirex.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.core.BuildConfig
import com.brarirex.ui.theme.AppColors
import com.brarirex.ui.theme.AppSpace
import com.brarirex.ui.theme.AppType

/**
 * Shared card showing the installed app version, read from BuildConfig.
 */
@Composable
fun AppVersionCard(modifier: Modifier = Modifier) {
    AppCard(modifier = modifier) {
        Text(BuildConfig.APP_VERSION_NAME, fontSize = AppType.body, fontWeight = FontWeight.Bold, color = AppColors.TextPrimary)
        Spacer(Modifier.height(AppSpace.x1))
        // Both version lines come from BuildConfig, so they always match the installed build.
        Text("Version code ${BuildConfig.APP_VERSION_CODE}", fontSize = AppType.caption, color = AppColors.TextSecondary)
        // This stack line is fixed text and is not read from the build.
        Text("Native Kotlin (Compose Multiplatform) · Firebase Auth + Firestore · Room offline DB", fontSize = AppType.caption, color = AppColors.TextTertiary, modifier = Modifier.padding(top = AppSpace.x1))
    }
}
