/*
 * Renders the body of one sewn-order card from a SewnGroup. It shows a header, an order line that
 * looks up the design code by order code, one row per pending assignment and a button. The
 * assignment rows show ready quantities and the wages earned on them. The only action is the
 * button, which hands the whole group to the view model.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.SewingViewModel
import com.brarirex.ui.vm.SewnGroup

/** Card content for one ready-order group: its assignment rows and a button that passes the whole group on. */
@Composable
internal fun ColumnScope.SewnGroupCardContent(group: SewnGroup, vm: SewingViewModel, designCodeByOrder: State<Map<String, String>>) {
    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            Text(group.order.designTitle, fontWeight = FontWeight.Bold)
            Text("آمادهٔ نظارت: ${fa(group.readyQty)}", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
        }
        // Reading designCodeByOrder.value here means composition tracks the map, and an order code
        // missing from it gives an empty design code. The size suffix is added only when size is
        // not blank.
        OrderCodeLine(designCodeByOrder.value[group.order.orderCode].orEmpty(), group.order.orderCode, "کل: ${fa(group.order.qty)} عدد" + if (group.order.size.isNotBlank()) " • سایز ${group.order.size}" else "")
        HorizontalDivider(thickness = 0.5.dp)
        // Each pending entry is split into its assignment and the count ready, and rows keep the
        // list's order.
        group.pending.forEach { (a, ready) ->
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                // The "of qty" suffix appears only for partly ready assignments: ready 3 of qty 5
                // shows both numbers, ready 5 of 5 shows just 5.
                Text("${a.tailorLabel} — ${fa(ready)} عدد" + if (ready < a.qty) " (از ${fa(a.qty)})" else "", style = MaterialTheme.typography.labelMedium)
                // The wage covers ready units only: unitWage 200 with 3 ready gives afn(600).
                Text("کارمزد: ${afn(a.unitWage * ready)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        HorizontalDivider(thickness = 0.5.dp)
        // The card changes no state itself; the move is left to the view model.
        Button(onClick = { vm.moveGroupToSupervision(group) }, modifier = Modifier.fillMaxWidth()) {
            SewnGroupButtonLabel(group)
        }
    }
}
