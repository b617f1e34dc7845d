/*
 * Holds the Persian messages shown when the workshop computer can't be reached or a host lies
 * outside the workshop network.
 */
package com.brarirex.lan

const val HUB_UNREACHABLE =
    "به کامپیوترِ کارگاه نرسید. مطمئن شوید این گوشی و کامپیوتر روی یک وای‌فایِ کارگاه‌اند " +
        "و روی کامپیوتر «کارگاهِ وصل» روشن است."

/**
 * فقط نشانیِ خصوصی (LAN) پذیرفته می‌شود؛ با [allowLoopback] نشانیِ loopback هم.
 * در صورت رد، پیغامِ خطا و وگرنه null.
 */
fun workshopHostRefusal(host: String, allowLoopback: Boolean): String? =
    if (HostAddress.isPrivate(host) || (allowLoopback && HostAddress.isLoopback(host))) {
        // A null result means the host is accepted. A loopback host passes only when
        // `allowLoopback` is true, and any other host gets the refusal text.
        null
    } else {
        "این نشانی مالِ شبکهٔ کارگاه نیست. نشانیِ دستگاهِ اصلی را از صفحهٔ " +
            "«کارگاهِ وصل» روی همان دستگاه بخوانید؛ معمولاً با ۱۹۲.۱۶۸ یا ۱۰ شروع می‌شود."
    }
