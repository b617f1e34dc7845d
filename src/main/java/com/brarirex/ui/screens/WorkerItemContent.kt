/*
 * Renders the worker's own row inside a column as a status line, a check-in and check-out button
 * pair, and a small hint under them. Nothing is remembered between recompositions, and both
 * buttons call the view model directly.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.lan.WorkerView
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.vm.HubClientViewModel

/** محتوای ردیفِ خودِ کارگر: وضعیت و ثبت ورود و خروج. */
@Composable
fun ColumnScope.WorkerItemContent(w: WorkerView?, vm: HubClientViewModel) {
    // A null worker or a null insideSince both show the "outside" label; otherwise the time is
    // formatted with PersianDate.time.
    val status = w?.insideSince?.let { "داخل از ${PersianDate.time(it)}" } ?: "بیرون"
    Text(status, fontWeight = FontWeight.SemiBold)

    // ورود و خروج کنار هم با ابعاد یکسان.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Giving both buttons weight 1f splits the row evenly after the 8dp gap.
        BusyButton("ورود", onClick = vm::checkIn,
            modifier = Modifier.weight(1f))
        OutlinedButton(onClick = vm::checkOut,
            modifier = Modifier.weight(1f)) {
            Text("خروج")
        }
    }

    Text("ساعتِ همین لحظه ثبت می\u200cشود، حتی اگر الان وصل نباشد؛ کارفرما تأیید می\u200cکند.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
}
