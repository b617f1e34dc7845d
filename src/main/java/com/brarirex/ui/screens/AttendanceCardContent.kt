/*
 * Renders one employee's attendance row: the name, an in/out status line with the check-in time
 * and elapsed hours, and one button that records a check-out when the employee is in or a check-in
 * otherwise. Elapsed time and the near-end warning are computed from the shared now state, so each
 * change to now.longValue during composition recomposes this row. The click handlers come from
 * CheckOutAction or CheckInAction.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.platform.BiometricGate
import com.brarirex.platform.Reminders
import com.brarirex.ui.format.elapsedHm
import com.brarirex.ui.vm.AttendanceViewModel
import com.brarirex.ui.vm.EmployeeAttendance

@Composable
internal fun ColumnScope.AttendanceCardContent(
    attendance: EmployeeAttendance,
    gate: BiometricGate?,
    model: AttendanceViewModel,
    reminders: Reminders?,
    now: MutableLongState,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text column take all remaining width, so the button keeps its
        // natural size at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(attendance.name, fontWeight = FontWeight.SemiBold)
            // Copied into a local so the null checks below smart-cast it to a non-null Long.
            val since = attendance.since
            // Warn once the employee has been clocked in for 7.5 hours.
            val nearEnd = attendance.isIn && since != null && (now.longValue - since >= 27_000_000L)
            Text(
                if (attendance.isIn && since != null) "داخل — از ${clock(since)} • ${elapsedHm(since, now.longValue)} ساعت" else "بیرون",
                style = MaterialTheme.typography.labelSmall,
                color = when {
                    // nearEnd is tested first, so the error color overrides the primary color for
                    // a clocked-in employee near the threshold.
                    nearEnd -> MaterialTheme.colorScheme.error
                    attendance.isIn -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            if (nearEnd) {
                Text(
                    "نزدیک پایان شیفت ۸ ساعته — خروج را ثبت کنید",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        if (attendance.isIn) {
            // The handler is rebuilt only when gate, attendance, model or reminders changes, not
            // on every tick of now.
            Button(
                onClick = remember(gate, attendance, model, reminders) { CheckOutAction(employee = attendance, viewModel = model, reminders = reminders, biometric = gate) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer,
                ),
            ) { Text("ثبت خروج") }
        } else {
            // Same keying as the check-out button, with CheckInAction building the handler.
            Button(onClick = remember(gate, attendance, model, reminders) { CheckInAction(employee = attendance, viewModel = model, reminders = reminders, biometric = gate) }) { Text("ثبت ورود") }
        }
    }
}
