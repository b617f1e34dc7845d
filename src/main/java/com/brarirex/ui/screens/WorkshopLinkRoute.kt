package com.brarirex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.brarirex.lan.HubClientState
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.HubAdminViewModel
import com.brarirex.ui.vm.HubClientViewModel
import com.brarirex.ui.vm.HubDeepLink
import com.brarirex.ui.vm.WorkshopLinkViewModel

/**
 * Picks between the hub client screen and the classic workshop link screen.
 * - **No hub client, or hub client idle** → the classic link screen.
 * - **Hub client paired, awaiting approval, a deep link pending, or "Link this device" requested**
 *   → the hub client screen.
 */
@Composable
fun WorkshopLinkRoute(
    vm: WorkshopLinkViewModel,
    hubVm: HubClientViewModel?,
    access: Access,
    onBack: () -> Unit,
    hubAdmin: HubAdminViewModel? = null,
) {
    // Not kept across activity recreation, so the "Link this device" request is lost then.
    var wantV2 by remember { mutableStateOf(false) }
    // Any pending deep link shows the hub client screen, even when unpaired.
    val deep by HubDeepLink.pending.collectAsState()
    // Null without a hub client, so the paired and waiting checks below read as false.
    val hub: HubClientState? = hubVm?.state?.collectAsState()?.value
    // Already paired/pending, a deep link waiting, or the user explicitly tapped "Link this device"
    // → the hub client screen. Otherwise → the classic link screen.
    val showV2 = hubVm != null &&
        (hub?.paired == true || hub?.waitingApproval == true || wantV2 || deep != null)

    if (showV2) {
        // showV2 is only true when hubVm is non-null, so this assertion holds.
        HubClientScreen(hubVm!!, onBack = {
            // When not paired and the hub screen was only opened on request, Back clears the wish
            // and returns to the classic link screen. Otherwise leave as usual.
            if (hub?.paired == true || !wantV2) onBack() else wantV2 = false
        })
    } else {
        // Without a hub client, onLinkThisDevice is null.
        WorkshopLinkScreen(
            vm = vm, access = access, onBack = onBack,
            // "Link this device" → hub client path. A scanned link (if given) is offered like a
            // deep link.
            onLinkThisDevice = hubVm?.let {
                { scanned: String? -> scanned?.let { HubDeepLink.offer(it) }; wantV2 = true }
            },
            hubAdmin = hubAdmin,
        )
    }
}
