/*
 * Carries an optional Reminders hook, reading null where no provider sets one.
 */
package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalReminders: ProvidableCompositionLocal<Reminders?> = staticCompositionLocalOf { null }
