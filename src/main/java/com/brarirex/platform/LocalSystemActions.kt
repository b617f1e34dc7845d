/*
 * Supplies the required SystemActions, used for sharing, dialing and messaging, to composables.
 */
package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * It has no usable default, so a read without a provider throws IllegalStateException.
 */
val LocalSystemActions: ProvidableCompositionLocal<SystemActions> = staticCompositionLocalOf {
    error("LocalSystemActions داده نشده. ریشهٔ هر سکو باید با CompositionLocalProvider(LocalSystemActions provides …) پیچیده شود.")
}
