/*
 * Names every data source a digest can draw on, pairing each with two Persian display strings: a
 * short label and a sentence explaining how that source's figures are derived. The enum holds text
 * only. None of the thresholds written in the formulas, such as day counts or the online window,
 * are computed or enforced here, so editing them changes only what users read.
 */
package com.brarirex.data

/** مبدأ داده، با برچسب و شرحِ فرمولِ آن. */
enum class DigestSource(val label: String, val formula: String) {
    /**
     * Declaration order fixes values() and ordinal, so inserting or reordering constants changes
     * any iteration order or stored ordinal that depends on them.
     */
    ALERTS(
        "مرکزِ هشدار",
        "همان هشدارهای «مرکزِ هشدار»، فوری‌ترین اول.",
    ),
    REQUESTS(
        "گوشی‌های کارگاه",
        "درخواست‌هایی که از گوشیِ کارگران رسیده و هنوز تأیید یا رد نشده.",
    ),
    ORDERS(
        "دفترِ سفارش‌ها",
        "سفارش‌های باز با مهلتِ امروز، مهلتِ گذشته، و سفارش‌هایی که امروز ثبت شده.",
    ),
    DELIVERY(
        "انبارِ سفارش‌ها",
        "سفارش‌های ساخته‌شده‌ای که هنوز به مشتری داده نشده.",
    ),
    ATTENDANCE(
        "حضور و غیاب",
        "کسانی که «ورود» زده‌اند و هنوز «خروج» نزده‌اند.",
    ),
    PIPELINE(
        "خطِ تولید",
        "سفارش‌های باز در هر مرحله؛ «معطل» یعنی ۴ روز یا بیشتر در یک مرحله.",
    ),
    FORECAST(
        "پیش‌بینیِ تحویل",
        "کارهای باز به ترتیبِ مهلت، با سرعتِ دوختِ ۳۰ روزِ اخیرِ همین کارگاه.",
    ),
    MONEY(
        "دفترِ حساب",
        "ماندهٔ صندوق، بانک و صندوقِ فایده از دفترِ روزنامه.",
    ),
    HEALTH(
        "وضعِ مالی",
        "نقد تقسیم بر هزینهٔ ۳۰ روزِ اخیر؛ فروشِ ۳۰ روز در برابرِ ۳۰ روزِ پیش از آن.",
    ),
    SALES(
        "دفترِ فروش",
        "فروشِ خالصِ ۳۰ روزِ اخیر، منهای برگشتی‌ها.",
    ),
    DEBTS(
        "پیگیریِ طلب",
        "مشتری‌هایی که امروز نوبتِ پیگیری‌شان است: قولِ شکسته، قسطِ گذشته یا طلبِ کهنه.",
    ),
    WAGES(
        "کارمزدِ خیاط‌ها",
        "کارمزدهای ثبت‌شده‌ای که هنوز تسویه نشده.",
    ),
    MATERIALS(
        "انبارِ مواد",
        "مصرفِ ۳۰ روزِ اخیرِ هر قلم؛ «رو به اتمام» یعنی ۷ روز یا کمتر مانده، یا زیرِ حدِ هشدار.",
    ),
    PRODUCTS(
        "انبارِ محصول",
        "فروشِ ۳۰ روزِ هر کالا در برابرِ موجودی؛ «راکد» یعنی مدتی فروش نرفته.",
    ),
    PRICES(
        "قیمت‌دهی",
        "میانهٔ قیمتِ ۱۰ فروشِ آخرِ هر کالا در ۱۸۰ روز، در برابرِ بهایِ تمام‌شدهٔ امروز.",
    ),
    /**
     * The trailing comma after the last argument is valid Kotlin and keeps every constant's
     * argument list in the same shape.
     */
    DEVICES(
        "کارگاهِ وصل",
        "گوشی‌های جفت‌شده با این کامپیوتر؛ «آنلاین» یعنی در ۴۵ ثانیهٔ اخیر دیده شده.",
    ),
}
