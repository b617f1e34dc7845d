package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.AppInfo
import com.brarirex.AppVersion
import com.brarirex.BuildInfo
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppVersionCard

/** The desk's About pane: which build this is, and where to ask for help. */
@Composable
fun AboutPane() {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(AppInfo.NAME, style = MaterialTheme.typography.headlineSmall)
        AppCard(Modifier.fillMaxWidth()) {
            Text(AppVersion.title(channel = BuildInfo.CHANNEL), style = MaterialTheme.typography.titleMedium)
            Text(AppVersion.detail(), style = MaterialTheme.typography.bodyMedium)
            Text(
                AppVersion.channelNote(), style = MaterialTheme.typography.bodySmall,
                color = if (AppVersion.isRelease) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
            )
        }
        AppVersionCard(Modifier.fillMaxWidth())
        AppCard(Modifier.fillMaxWidth()) {
            Text("پشتیبانی", style = MaterialTheme.typography.titleSmall)
            Text(AppInfo.SUPPORT_EMAIL)
            SelectionContainer { Text(AppVersion.supportLine(), style = MaterialTheme.typography.bodySmall) }
        }
    }
}
