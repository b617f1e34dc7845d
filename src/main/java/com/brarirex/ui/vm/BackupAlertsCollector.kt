/*
 * Turns each (last backup, now) millisecond pair into at most one backup alert and hands the list
 * to the wrapped collector. A non-positive last-backup time means no backup yet. Otherwise the age
 * in whole days chooses no alert, a warning, or an urgent alert from seven days on. Empty lists
 * are passed on too, so the receiver can clear an earlier alert.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff

import com.brarirex.ui.format.fa

import kotlinx.coroutines.flow.FlowCollector

class BackupAlertsCollector(private val downstream: FlowCollector<List<Alert>>) : FlowCollector<Pair<Long, Long>> {
    override suspend fun emit(value: Pair<Long, Long>) {
        val (lastBackupAt, now) = value
        // Floor division means 6.9 days yields 6, which is still WARN. A future timestamp gives a
        // negative age and no alert.
        val backupAgeDays = if (lastBackupAt <= 0L) -1L else (now - lastBackupAt) / 86_400_000L
        val alerts = buildList {
            when {
                lastBackupAt <= 0L -> add(
                    Alert(
                        "backup_never", AlertSeverity.WARN, Icons.Default.CloudOff,
                        "هنوز از دفتر پشتیبان گرفته نشده",
                        "پشتیبانِ خودکار روزانه است؛ اگر تا فردا چیزی ثبت نشد، در «تنظیمات»، بخشِ پشتیبان، یک پشتیبانِ دستی بگیرید.",
                        "settings",
                    ),
                )
                backupAgeDays >= 3 -> add(
                    Alert(
                        "backup_stale",
                        if (backupAgeDays >= 7) AlertSeverity.URGENT else AlertSeverity.WARN,
                        Icons.Default.CloudOff,
                        "${fa(backupAgeDays)} روز است پشتیبان گرفته نشده",
                        "همهٔ اطلاعاتِ کارگاه روی همین دستگاه است. در «تنظیمات»، بخشِ پشتیبان، یک پشتیبانِ دستی بگیرید.",
                        "settings",
                    ),
                )
                else -> Unit
            }
        }
        downstream.emit(alerts)
    }
}
