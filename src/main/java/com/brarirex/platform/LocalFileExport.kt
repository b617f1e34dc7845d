/*
 * Supplies the required FileExport to composables, with no usable default value.
 */
package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Any read without a provider fails at once with IllegalStateException.
 */
val LocalFileExport: ProvidableCompositionLocal<FileExport> = staticCompositionLocalOf {
    error("LocalFileExport داده نشده. ریشهٔ هر سکو باید با CompositionLocalProvider(LocalFileExport provides …) پیچیده شود.")
}
