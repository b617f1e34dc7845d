package com.brarirex.platform

import androidx.compose.runtime.Composable

/**
 * دروازهٔ صادرات پرونده روی سکوها.
 */
interface FileExport {
    /**
     * ذخیره‌کنندهٔ متن را برمی‌گرداند؛ متن پرونده از [textProvider] گرفته می‌شود.
     */
    @Composable
    fun rememberTextSaver(fileName: String, textProvider: suspend () -> String): (String) -> Unit
}
