package com.brarirex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brarirex.lan.DeviceKind
import com.brarirex.ui.vm.WorkshopLinkUi

/**
 * Label of the button that turns sharing off, naming the kind of device
 * (computer or phone) the app returns to single-device use on.
 */
@Composable
internal fun WorkshopLinkExitLabel(ui: State<WorkshopLinkUi>) {
    // Reading ui.value here recomposes the label when kind changes. Any kind other than COMPUTER
    // gets the phone wording.
    Text(
        if (ui.value.kind == DeviceKind.COMPUTER) "خاموش‌کردن اشتراک و برگشت به حالتِ تک‌دستگاه"
        else "خاموش‌کردن اشتراک و برگشت به حالتِ تک‌گوشی",
    )
}
