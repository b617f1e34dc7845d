package com.brarirex.platform

import androidx.compose.runtime.Composable

/**
 * پیاده‌سازی بی‌عمل (no-op) برای سکوهایی که این رفتارها را ندارند.
 */
object NoScreenBehavior : ScreenBehavior {
    @Composable override fun KeepAwake() = Unit
    /**
     * onBack is never invoked here, so back presses are not intercepted.
     */
    @Composable override fun HandleBack(onBack: () -> Unit) = Unit
}
