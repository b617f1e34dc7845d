/*
 * Supplies the required Docs instance to composables, with no usable default.
 */
package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Reading this without a provider throws IllegalStateException from error().
 */
val LocalDocs: ProvidableCompositionLocal<Docs> = staticCompositionLocalOf {
    error("LocalDocs داده نشده. ریشهٔ هر سکو باید با CompositionLocalProvider(LocalDocs provides …) پیچیده شود.")
}
