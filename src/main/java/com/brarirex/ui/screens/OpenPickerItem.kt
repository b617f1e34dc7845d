/*
 * Draws a full-width outlined button with an icon that sets the shared picker flag to true when
 * pressed. Its text is chosen from the observed customer list.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.ui.format.fa

internal class OpenPickerItem(
    private val showCustomerPicker: MutableState<Boolean>,
    private val customers: State<List<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered without keys, so every recomposition of this item hands the button the same
        // callback instance.
        val onClick = remember { { showCustomerPicker.value = true } }

        OutlinedButton(
            onClick,
            modifier = Modifier.fillMaxWidth(),
            content = {
                Icon(
                    Icons.Default.PersonSearch,
                    null
                )

                Spacer(Modifier.width(8.dp))

                Text(
                    if (customers.value.isEmpty()) {
                        "هنوز مشتری‌ای ثبت نشده"
                    } else {
                        "انتخاب از مشتریانِ ثبت‌شده (${fa(customers.value.size)})"
                    }
                )
            }
        )
    }
}
