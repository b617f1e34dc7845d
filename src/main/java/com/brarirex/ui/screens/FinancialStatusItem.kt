package com.brarirex.ui.screens

import androidx.compose.runtime.Composable

import com.brarirex.data.FinancialHealth
import com.brarirex.platform.SystemActions
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.FinancialStatusCard
import com.brarirex.ui.components.financialStatusText
import com.brarirex.ui.format.PersianDate
import com.brarirex.util.nowMillis

/**
 * Dashboard card for the financial health snapshot, with a share action that
 * sends the status as text along with the shop name and today's date.
 */
@Composable
internal fun FinancialStatusItem(
    snapshot: FinancialHealth.Snapshot,
    system: SystemActions,
    settings: Settings,
) {
    // The text is built inside onShare, so the shop name and date are read when share is tapped.
    // The snapshot is the one from the latest composition.
    FinancialStatusCard(
        snapshot,
        onShare = {
            system.shareText(
                "وضعیت مالی",
                financialStatusText(
                    snapshot,
                    CompanyPrefs.shopName(settings),
                    PersianDate.short(nowMillis()),
                ),
            )
        },
    )
}
