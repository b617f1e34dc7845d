/*
 * Supplies the required Photos instance to composables, with no usable default value.
 */
package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Any read without a provider fails at once with IllegalStateException.
 */
val LocalPhotos: ProvidableCompositionLocal<Photos> = staticCompositionLocalOf {
    error("LocalPhotos داده نشده. ریشهٔ هر سکو باید با CompositionLocalProvider(LocalPhotos provides …) پیچیده شود.")
}
