package com.brarirex.ui.screens

/** نوعِ محتوای پیش‌فرضِ آیتم‌های فهرست: همیشه null. */
private object WorkerItemsSecondDefaultContentType : (Any?) -> Nothing? {
    /**
     * Same as the other default. The argument is never read, and null always comes back.
     */
    override fun invoke(it: Any?): Nothing? = null
}
