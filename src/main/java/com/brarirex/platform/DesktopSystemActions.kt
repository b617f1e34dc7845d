package com.brarirex.platform

import com.brarirex.util.PhoneNumber
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/**
 * The desktop has no dialer or messenger: sharing, calling and messaging put the text or the
 * number on the clipboard and raise a [notices] line saying so.
 */
class DesktopSystemActions : SystemActions {
    private val _notices = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val notices: SharedFlow<String> = _notices

    private fun copy(text: String, notice: String) {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
        _notices.tryEmit(notice)
    }

    /** Shows [text] as an in-app notice. */
    fun notice(text: String) {
        _notices.tryEmit(text)
    }

    override fun shareText(title: String, text: String) =
        copy(text, "«$title» رونوشت شد؛ آن را در پیام‌رسان بچسبانید.")

    override fun dial(phone: String) {
        val number = PhoneNumber.international(phone) ?: phone
        copy(number, "شمارهٔ $number رونوشت شد؛ با تلفن بگیرید.")
    }

    /** False, with a notice, when there is no number to send to. */
    override fun messageTo(phone: String, text: String, title: String): Boolean {
        if (phone.isBlank()) return false.also { notice("شماره‌ای ثبت نشده؛ «$title» فرستاده نشد.") }
        val number = PhoneNumber.international(phone) ?: phone
        copy(text, "متنِ «$title» رونوشت شد؛ آن را برای $number بفرستید.")
        return true
    }
}
