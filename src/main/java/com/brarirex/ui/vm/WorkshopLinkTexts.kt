package com.brarirex.ui.vm

import com.brarirex.lan.DeviceKind
import com.brarirex.lan.HubOff
import com.brarirex.lan.LanPeers
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.fa
import com.brarirex.util.nowMillis

/**
 * Answers "did the phones actually reach me?" from the local hub view,
 * counted from the Persian start of today so it resets each day.
 */

/** How many phones checked in with this server since today began. */
fun phonesToday(seen: LanPeers.Seen, now: Long = nowMillis()): Int {
    val today = PersianDate.todayJalali(now)
    // Counting starts at the beginning of today's Persian day, so check-ins from before it are
    // left out and the number resets each day.
    return seen.countSince(PersianDate.startOfJalaliDay(today[0], today[1], today[2]))
}

/** One Persian sentence about today's arrivals. */
fun phonesSeenText(
    seen: LanPeers.Seen,
    kind: DeviceKind,
    now: Long = nowMillis(),
): String {
    // The same now is used for the count and the wording, so both refer to one instant.
    val seenToday = phonesToday(seen, now)
    val last = seen.lastAt
    // A null lastAt is reported as "none yet" even when the count is above zero, so the sentence
    // never has to format a missing time.
    return if (seenToday == 0 || last == null) {
        // The firewall hint is added only on a computer.
        val tail = if (kind == DeviceKind.COMPUTER) {
            " اگر گوشیِ کارگر «وصل نشد» می‌گوید، دیوارِ آتشِ این کامپیوتر را ببینید."
        } else ""
        "امروز هنوز هیچ گوشی‌ای به این ${kind.noun} نرسیده.$tail"
    } else {
        "امروز ${fa(seenToday)} گوشی به این ${kind.noun} وصل شد؛ " +
            "آخرین بار ساعتِ ${PersianDate.time(last)}."
    }
}

/**
 * دلیلِ روشن نبودنِ اشتراک را به متنِ فارسی نگاشت می‌کند؛
 * برای null و NOT_MAIN متنی نیست.
 */
fun hubOffText(off: HubOff?): String? =
    when (off) {
        // No reason text is shown when there is no reason or the device is NOT_MAIN.
        null, HubOff.NOT_MAIN -> null
        HubOff.WAITING -> "اشتراک در حالِ روشن شدن است…"
        HubOff.NO_CODE -> "رمزِ اتصال نیست؛ «رمز تازه» را بزنید."
        HubOff.NEW_NETWORK ->
            "شبکهٔ کارگاه هنوز شناخته نشده. یک بار «روشن» را بزنید؛ " +
                "از آن پس هر بار که برنامه روی همین شبکه باز شود، اشتراک خودش روشن می‌شود."
        HubOff.OTHER_NETWORK ->
            "این دستگاه حالا روی شبکهٔ دیگری است، نه شبکهٔ کارگاه؛ " +
                "برای همین اشتراک خودش روشن نشد. " +
                "اگر همین‌جا کارگاه است، «روشن» را بزنید تا این شبکه شبکهٔ کارگاه شود."
        HubOff.NO_NETWORK ->
            "این دستگاه به وای‌فای یا شبکهٔ کارگاه وصل نیست. " +
                "همین که وصل شود، اشتراک خودش روشن می‌شود."
        HubOff.PORT_BUSY ->
            "پورت باز نشد؛ شاید برنامهٔ دیگری آن را گرفته باشد."
        HubOff.NO_LEDGER ->
            "دفترِ کارگاه باز نشد؛ اشتراک بی دفتر روشن نمی‌شود."
        HubOff.STOPPED ->
            "اشتراک خاموش است. دفعهٔ بعد که برنامه روی شبکهٔ کارگاه " +
                "باز شود، خودش روشن می‌شود."
        HubOff.MOVED ->
            "دفترِ این دستگاه آخرین بار روی دستگاهِ دیگری مرکزِ کارگاه بود " +
                "(از پشتیبان برگشته). اگر این دستگاه حالا مرکز است، " +
                "اول دستگاهِ قبلی را خاموش کنید و بعد «مرکز اینجاست» را بزنید."
        HubOff.DUPLICATE_HUB ->
            "دستگاهِ دیگری هنوز با همین دفتر روی شبکه جواب می‌دهد. " +
                "دو مرکز با یک دفتر یعنی دو حسابِ جدا؛ " +
                "اول آن را خاموش کنید یا از حالتِ «اصلی» بیرون بیاورید."
    }
