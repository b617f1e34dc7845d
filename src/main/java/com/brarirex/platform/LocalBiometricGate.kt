/*
 * Carries an optional BiometricGate through composition, reading null wherever no provider sets
 * one.
 */
package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalBiometricGate: ProvidableCompositionLocal<BiometricGate?> = staticCompositionLocalOf { null }
