/*
 * Turns a FinancialHealth.Snapshot into two outputs: a card on screen and plain text that can be
 * shared. Both go through the same level label, figures list and signalText, so any change to a
 * label or a figure shows up in both. The card only calls onShare when its button is pressed. The
 * text to share is built separately, for example by financialStatusText.
 */
package com.brarirex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.data.FinancialHealth
import com.brarirex.data.FinancialHealth.Kind
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa

/**
 * The when has no else, so adding a Level will not compile until it gets a label here.
 */
private val FinancialHealth.Level.label: String
    get() = when (this) {
        FinancialHealth.Level.GOOD -> "خوب"
        FinancialHealth.Level.WATCH -> "زیرِ نظر"
        FinancialHealth.Level.DANGER -> "خطر"
    }

/** One sentence on what a signal says. */
fun signalText(sig: FinancialHealth.Signal): String = when (sig.kind) {
    Kind.NET_NEGATIVE -> "بدهی‌ها از همهٔ دارایی‌ها (نقد، طلب و جنس) بیشتر است."
    Kind.DEBT_OVER_CASH_AND_RECEIVABLE -> "بدهی‌ها از نقد و طلب‌ها روی هم بیشتر است."
    // Only the two cover kinds and the two sales kinds read sig.value. The cover kinds read it as
    // a count of days, and the sales kinds read it as a percent change.
    Kind.COVER_SHORT -> "نقدِ دست فقط برای ${fa(sig.value)} روز هزینه بس است."
    Kind.DEBT_OVER_CASH -> "بدهی‌ها از نقدِ دست بیشتر است."
    Kind.COVER_LOW -> "نقدِ دست برای ${fa(sig.value)} روز هزینه بس است."
    Kind.SALES_DROP -> "فروشِ ۳۰ روزِ اخیر ${fa(sig.value)}٪ کمتر از ۳۰ روزِ پیش از آن است."
    Kind.SALES_RISE -> "فروشِ ۳۰ روزِ اخیر ${fa(sig.value)}٪ بیشتر از ۳۰ روزِ پیش از آن است."
}

/**
 * Seven pairs in a fixed order, used by both the card and the text. A null coverDays shows as a
 * dash rather than zero days.
 */
private fun figures(s: FinancialHealth.Snapshot): List<Pair<String, String>> = listOf(
    "نقد (دخل و بانک)" to afn(s.cash),
    "طلب از مشتریان" to afn(s.receivables),
    "بدهی‌ها" to afn(s.payables),
    "ارزشِ جنس" to afn(s.stockValue),
    "فروشِ ۳۰ روز" to afn(s.sales30),
    "هزینهٔ ۳۰ روز" to afn(s.expense30),
    "نقد بس است برای" to (s.coverDays?.let { "${fa(it)} روز" } ?: "—"),
)

/** The shop's money health: level, figures, signals, and a share button. */
@Composable
fun FinancialStatusCard(snapshot: FinancialHealth.Snapshot, onShare: () -> Unit) {
    AppCard(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("وضعیتِ مالی", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Only GOOD uses the primary colour. WATCH and DANGER both show in the error colour.
            Text(
                snapshot.level.label, fontWeight = FontWeight.Bold,
                color = if (snapshot.level == FinancialHealth.Level.GOOD) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
            )
        }
        // With no data, the card shows a notice in place of the figures, but financialStatusText
        // still lists them. Signals are shown either way.
        if (!snapshot.hasData) Text("هنوز پولی ثبت نشده است.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        else figures(snapshot).forEach { (label, value) ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text(label); Text(value) }
        }
        // A signal whose kind is urgent is drawn in the error colour.
        snapshot.signals.forEach { Text("• " + signalText(it), color = if (it.kind.urgent) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface) }
        TextButton(onClick = onShare) { Text("هم‌رسانی") }
    }
}

/** The same status as plain text, headed by the shop's name and the date. */
fun financialStatusText(snapshot: FinancialHealth.Snapshot, shopName: String, date: String): String = buildString {
    // A blank shop name falls back to a generic word for the workshop.
    appendLine("وضعیتِ مالیِ ${shopName.ifBlank { "کارگاه" }} — $date")
    appendLine("وضعیت: ${snapshot.level.label}")
    figures(snapshot).forEach { (label, value) -> appendLine("$label: $value") }
    // The newline after the last line is dropped by the trimEnd below.
    snapshot.signals.forEach { appendLine("• " + signalText(it)) }
}.trimEnd()
