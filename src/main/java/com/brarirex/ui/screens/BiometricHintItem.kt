/*
 * Shows a small muted hint line inside a lazy list item. The wording depends only on whether a
 * biometric gate was supplied, and the gate itself is never called here.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarirex.platform.BiometricGate

internal class BiometricHintItem(
    private val biometric: BiometricGate?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                            // With a gate present, the text says check-in or check-out is
                            // confirmed by fingerprint; with null, it tells the user to pick an
                            // employee and press the button.
                            Text(
                                if (biometric != null) "یا کارمند را از فهرست انتخاب کنید؛ ورود/خروج با تأیید اثر انگشت ثبت می‌شود."
                                else "یا کارمند را از فهرست انتخاب کنید و ورود/خروج را بزنید.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
    }
}
