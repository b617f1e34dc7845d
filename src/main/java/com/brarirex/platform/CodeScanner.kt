package com.brarirex.platform

import androidx.compose.runtime.Composable

/**
 * شکافِ اسکنر کد QR/بارکد. سکویی که اسکنر ندارد [LocalCodeScanner] را null می‌گذارد.
 */
interface CodeScanner {
    /** شروع‌کنندهٔ اسکن را برمی‌گرداند؛ نتیجه به [onScanned] و شکست به [onFailure] می‌رسد. */
    @Composable
    fun rememberStart(hint: String, onScanned: (String) -> Unit, onFailure: (String) -> Unit): () -> Unit
}
