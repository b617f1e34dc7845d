package com.brarirex.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** پیش‌فرض: بی‌عمل ([NoScreenBehavior]). */
val LocalScreenBehavior: ProvidableCompositionLocal<ScreenBehavior> = staticCompositionLocalOf { NoScreenBehavior }
