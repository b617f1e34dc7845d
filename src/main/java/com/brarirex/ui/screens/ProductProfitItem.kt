/*
 * Renders one period's product profitability card from a TrendData state. It shows an optional
 * best-product line, a caption for the bars, then one bar row for each of at most eight products
 * scaled against maxProductRevenue, and a count of any products left out. Each row's colour and
 * right-hand text depend on the sign of that product's profit. Quantity text adds a
 * sold-minus-returned breakdown only for products with returns.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.vm.TrendData

/**
 * کارتِ «سودآوریِ محصولات» یک دوره: پرسودترین محصول و یک میله برای هر کدام از هشت محصولِ اول.
 */
internal class ProductProfitItem(
    private val periodLabel: String,
    private val trend: androidx.compose.runtime.State<TrendData>,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionCard("سودآوریِ محصولات — $periodLabel") {
            // Nothing is shown when bestProduct is null.
            trend.value.bestProduct?.let { best ->
                // فقط وقتی «محصولِ برتر» نشان می‌دهیم که واقعاً سوددار باشد.
                if (best.profit > 0) {
                    Text(
                        text = "پرسودترین: ${best.name} — ${best.profit.afn()}",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Text(
                text = "طولِ میله = درآمدِ آن محصول",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // Read once and shared by every row, so all bars use the same scale.
            val maxRev = trend.value.maxProductRevenue
            // Only the first eight products, in list order, get a bar. Bar fraction is revenue
            // over the largest revenue: 250 against 1000 gives 0.25. When maxRev is 0 or less,
            // every bar gets 0f instead of a division.
            trend.value.products.take(8).forEach { p ->
                val frac = if (maxRev > 0) p.revenue.toFloat() / maxRev else 0f
                // With returns the text reads sold − returned = qty, e.g. 10 − 2 = 8. Otherwise
                // only qty is shown.
                val qtyText = if (p.hasReturns) {
                    "${fa(p.soldQty)} − ${fa(p.returnedQty)} = ${fa(p.qty)} عدد"
                } else {
                    "${fa(p.qty)} عدد"
                }
                // متنِ سمتِ راست: سود یا زیان، حاشیهٔ سود و در صورتِ برگشت، درصدِ برگشت
                BarRow(
                    label = p.name,
                    sub = "$qtyText • ${p.revenue.afn()}",
                    frac = frac,
                    rightText = ((if (p.profit >= 0) "سود ${p.profit.afn()}" else "زیان ${(-p.profit).afn()}") +
                        " • حاشیه ${fa(p.marginPercent)}٪".toPersianDigits() +
                        (if (p.hasReturns) " • برگشت ${fa(p.returnPercent)}٪".toPersianDigits() else "")),
                    color = if (p.profit >= 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
            }
            // Counts the products cut off by take(8): with 11 products the note reports 3 more.
            if (trend.value.products.size > 8) {
                Text(
                    text = "و ${fa(trend.value.products.size - 8)} محصولِ دیگر",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
