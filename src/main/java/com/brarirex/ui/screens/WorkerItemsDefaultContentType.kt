package com.brarirex.ui.screens

/** نوعِ محتوای پیش‌فرضِ آیتم‌های فهرست: همیشه null. */
private object WorkerItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item, including null, yields null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
