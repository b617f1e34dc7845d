package com.brarirex.platform

import androidx.compose.runtime.Composable

/**
 * رفتارهای صفحه که به سکو وابسته‌اند.
 */
interface ScreenBehavior {
    /** تا وقتی در کامپوزیشن است صفحه روشن بماند. */
    @Composable fun KeepAwake()

    /** دکمهٔ برگشت سخت‌افزاری را به [onBack] می‌سپارد. */
    @Composable fun HandleBack(onBack: () -> Unit)
}
