package com.brarirex.platform

/**
 * رفتارهایی که هر سکو به HOST خود واگذار می‌کند.
 */
interface SystemActions {
    /**
     * messageTo defaults to sharing and returning true, so unless it is overridden, messageThen
     * always calls onSent.
     */
    fun shareText(title: String, text: String)
    fun dial(phone: String)

    /** پیش‌فرض: متن را با [shareText] هم‌رسانی می‌کند و ارسال را موفق می‌شمارد. */
    fun messageTo(phone: String, text: String, title: String): Boolean { shareText(title, text); return true }
}

/** پیام را می‌فرستد و تنها در صورت ارسال موفق [onSent] را صدا می‌زند. */
fun SystemActions.messageThen(phone: String, text: String, title: String, onSent: () -> Unit): Boolean =
    messageTo(phone, text, title).also { sent -> if (sent) onSent() }
