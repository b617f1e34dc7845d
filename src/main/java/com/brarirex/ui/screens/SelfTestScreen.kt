/*
 * Shows the self-test results, one card per group, with the groups in the order they first appear
 * in the list. While results is null, only a waiting text is shown.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.brarirex.selftest.CheckStatus
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.vm.SelfTestViewModel

/** The self-test results, by group, with their status. */
@Composable
fun SelfTestScreen(vm: SelfTestViewModel, onBack: () -> Unit) {
    val results by vm.results.collectAsState()
    AppScreen("خودآزمایی", onBack) {
        // The return from AppScreen ends the content lambda right after the waiting text, so
        // nothing is grouped while results is null.
        val list = results ?: return@AppScreen Text("در حال آزمون…")
        list.groupBy { it.group }.forEach { (group, rows) ->
            AppCard(Modifier.fillMaxWidth()) {
                Text(group, style = MaterialTheme.typography.titleMedium)
                rows.forEach { r ->
                    val mark = when (r.status) { CheckStatus.PASS -> "✓"; CheckStatus.FAIL -> "✗"; CheckStatus.SKIP -> "–" }
                    Text("$mark ${r.name}  ${r.detail}", color = if (r.status == CheckStatus.FAIL) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}
