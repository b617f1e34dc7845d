/*
 * Shows PurchasePlanViewModel's reorder plan. Items to buy now come first, with their count and
 * estimated total cost. Items running out soon but not yet needing purchase follow. Each item is
 * drawn by PlanRow.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.qtyFa
import com.brarirex.ui.vm.PurchasePlanViewModel
import com.brarirex.ui.vm.ReorderRow

/** What to buy now (at or under the alert level) with its cost, and what runs out soon. */
@Composable
fun PurchasePlanScreen(vm: PurchasePlanViewModel, onBack: () -> Unit) {
    val ui by vm.ui.collectAsState()
    AppScreen("برنامهٔ خرید", onBack) {
        // With no data, only this line shows. With data, the "all above alert" line shows when
        // both lists are empty.
        if (!ui.hasData) Text("هنوز ماده‌ای در انبار نیست.")
        else if (ui.needed.isEmpty() && ui.runningOut.isEmpty()) Text("همهٔ مواد بالای حدِ هشدارند.")
        if (ui.needed.isNotEmpty()) {
            Text("باید خرید: ${fa(ui.needed.size)} قلم • حدودِ ${afn(ui.totalCost)}", style = MaterialTheme.typography.titleMedium)
            ui.needed.forEach { PlanRow(it) }
        }
        // Rows flagged needsPurchase are left out of this section, so it lists only items not yet
        // due for purchase.
        val soon = ui.runningOut.filter { !it.needsPurchase }
        if (soon.isNotEmpty()) {
            Text("به‌زودی تمام می‌شود", style = MaterialTheme.typography.titleMedium)
            soon.forEach { PlanRow(it) }
        }
    }
}

@Composable
private fun PlanRow(r: ReorderRow) {
    AppCard(Modifier.fillMaxWidth()) {
        Text(r.name, style = MaterialTheme.typography.titleSmall)
        Text(
            "موجودی: ${qtyFa(r.stock)} ${r.unit} • حدِ هشدار: ${qtyFa(r.minLevel)}" +
                (r.daysOfCover?.let { " • حدودِ ${fa(it)} روز باقی" } ?: ""),
            style = MaterialTheme.typography.bodySmall,
        )
        // The buy line shows only when there is a positive quantity to buy.
        if (r.toBuy > 0) Text("خرید: ${qtyFa(r.toBuy)} ${r.unit} • حدودِ ${afn(r.estimatedCost)}", color = MaterialTheme.colorScheme.primary)
    }
}
