/*
 * Renders one sync request as a padded column of details (a bold type-and-worker title, the
 * summary, then device name and creation time), followed by a divider and a decision area.
 * WorkshopLinkAccess.canDecide, given the caller's access and the request type, chooses between an
 * approve/reject row that calls the view model and a note naming who may decide. The busy state is
 * read during composition, so a change to it recomposes the buttons.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.entities.syncRequestLabel
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.WorkshopLinkAccess
import com.brarirex.ui.vm.WorkshopLinkViewModel

/**
 * Body of a sync-request card: the request's details, then either the
 * approve/reject row or a note on who may decide it.
 */
@Composable
internal fun WorkshopLinkCardContent(
    request: SyncRequest,
    access: Access,
    viewModel: WorkshopLinkViewModel,
    busy: State<Boolean>,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The title joins the label that syncRequestLabel gives for the request type with the
        // worker name, separated by a dash.
        Text(
            syncRequestLabel(request.type) + " — " + request.worker,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            request.summary,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The creation time is formatted by PersianDate.shortWithTime and placed after the device
        // name.
        Text(
            "${request.deviceName} • ${PersianDate.shortWithTime(request.createdAt)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // The decision depends only on the viewer's access and the request type, not on which
        // worker sent the request.
        if (WorkshopLinkAccess.canDecide(access, request.type)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each button gets weight 1f, so the two split the row width equally.
                BusyButton("تأیید و ثبت", { viewModel.approve(request) }, Modifier.weight(1f), busy = busy.value)
                // Reject is disabled for as long as busy.value is true, so it cannot be pressed
                // while approval is running.
                OutlinedButton({ viewModel.reject(request) }, Modifier.weight(1f), enabled = !busy.value) {
                    Text("رد درخواست")
                }
            }
        } else {
            // Explain who may approve this kind of request.
            val reason = if (request.type == "SEWING_DONE") {
                "تأییدِ «تمام شد» کارمزد می‌نشاند؛ با مدیر است، یا با کسی که تیکِ «تسویهٔ کارمزدِ خیاط» دارد."
            } else {
                "تأییدِ این درخواست با مدیر است، یا با کسی که تیکِ «حضور و غیاب» دارد."
            }
            // A SEWING_DONE request gets a note tied to the sewing-fee settlement permission, and
            // every other type gets the attendance note.
            Text(
                reason,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
