/*
 * Shows the ready orders from the view model as a keyed lazy list and confirms each delivery
 * through a dialog. Each row is drawn by DeliveryQueueItemContent, which is given the shared
 * deliverTarget state. While deliverTarget holds an order id the confirmation shows; confirming
 * calls vm.deliver with that id and then clears the target.
 */
package com.brarirex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.brarirex.platform.LocalSystemActions
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.LocalSettings
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.DeliveryQueueViewModel
import kotlin.uuid.Uuid

/** Ready orders waiting for their customers, the longest waiting first. */
@Composable
fun DeliveryQueueScreen(vm: DeliveryQueueViewModel, onBack: () -> Unit) {
    val rows by vm.rows.collectAsState()
    val message by vm.message.collectAsState()
    val designCodes = vm.designCodeByOrder.collectAsState()
    val system = LocalSystemActions.current
    val shop = CompanyPrefs.shopName(LocalSettings.current)
    val deliverTarget = remember { mutableStateOf<Uuid?>(null) }
    ListScreen("صفِ تحویل", onBack, message) {
        if (rows.isEmpty()) item { Text("کارِ آماده‌ای منتظرِ مشتری نیست.") }
        // Keys are order ids as strings, so two rows must not share an order.
        items(rows.size, DeliveryQueueKeyAt({ it.order.id.toString() }, rows), DeliveryQueueContentTypeAt(DeliveryQueueNoContentType, rows)) {
            DeliveryQueueItemContent(rows, vm, designCodes, system, shop, deliverTarget)(this, it)
        }
    }
    deliverTarget.value?.let { id ->
        val order = rows.firstOrNull { it.order.id == id }?.order
        AppAlertDialog(
            onDismiss = { deliverTarget.value = null },
            title = { Text("تحویل به «${order?.customerName.orEmpty()}»؟") },
            text = { Text("سفارش از انبار بیرون می‌رود و بهای توافق‌شده به حسابِ مشتری نوشته می‌شود.") },
            confirm = { TextButton(onClick = { vm.deliver(id); deliverTarget.value = null }) { Text("تحویل شد") } },
            dismiss = { TextButton(onClick = { deliverTarget.value = null }) { Text("انصراف") } },
        )
    }
}
