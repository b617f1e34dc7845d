package com.brarirex.ui.components

import com.brarirex.data.FinancialHealth
import com.brarirex.data.FinancialHealth.Kind
import com.brarirex.data.ProductInsights
import com.brarirex.ui.format.fa

/** One plain sentence for a money-health signal. */
fun signalText(s: FinancialHealth.Signal): String = when (s.kind) {
    Kind.NET_NEGATIVE -> "بدهی‌ها از نقد، طلب و کالای انبار روی هم بیشتر است."
    Kind.DEBT_OVER_CASH_AND_RECEIVABLE -> "بدهی‌ها از نقد و طلب از مشتریان روی هم بیشتر است."
    Kind.COVER_SHORT, Kind.COVER_LOW -> "با هزینه‌های ۳۰ روزِ اخیر، نقدِ موجود ${fa(s.value)} روز بس است."
    Kind.DEBT_OVER_CASH -> "بدهی‌ها از نقدِ صندوق و بانک بیشتر است."
    Kind.SALES_DROP -> "فروشِ ۳۰ روزِ اخیر ${fa(s.value)}٪ کمتر از ۳۰ روزِ پیش از آن است."
    Kind.SALES_RISE -> "فروشِ ۳۰ روزِ اخیر ${fa(s.value)}٪ بیشتر از ۳۰ روزِ پیش از آن است."
}

/** "پیراهن (M) — ۳ عدد، حدود ۲ روز؛ ۵ عدد بدوزید". */
fun restockLine(r: ProductInsights.Row): String =
    r.name + (if (r.size.isBlank()) "" else " (${r.size})") + " — ${fa(r.qty)} عدد" +
        (r.coverDays?.let { "، حدود ${fa(it)} روز" } ?: "") + "؛ ${fa(r.suggestedMake)} عدد بدوزید"
