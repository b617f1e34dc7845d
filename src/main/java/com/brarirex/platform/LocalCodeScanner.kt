/*
 * Carries an optional CodeScanner through composition, reading null on platforms that provide
 * none.
 */
package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalCodeScanner: ProvidableCompositionLocal<CodeScanner?> = staticCompositionLocalOf { null }
