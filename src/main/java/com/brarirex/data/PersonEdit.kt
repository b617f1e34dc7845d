package com.brarirex.data

/**
 * Result of renaming or removing a person, with the user-facing message for each outcome.
 */
enum class PersonEdit {
    DONE, BLANK, NAME_TAKEN, HAS_HISTORY, MISSING;

    /** [noun] is the word for the kind of person, inserted into the message. */
    fun message(noun: String): String = when (this) {
        // Success carries no message text.
        DONE -> ""
        BLANK -> "نام نمی‌تواند خالی باشد."
        // Braces are needed here because the following combining mark would otherwise be read as
        // part of the template name.
        NAME_TAKEN -> "این نام را ${noun}ِ دیگری دارد، یا سابقه‌ای زیرِ همین نام هست. دو حساب یکی نمی‌شوند؛ نامِ دیگری بدهید."
        HAS_HISTORY -> "این $noun در کار و حسابِ کارگاه سابقه دارد و حذف نمی‌شود — نامش را می‌شود عوض کرد. اگر از کارگاهِ نمونه است، اول «پاک‌کردن کارها و حساب‌ها» را در تنظیمات بزنید."
        MISSING -> "این $noun دیگر در فهرست نیست."
    }
}
