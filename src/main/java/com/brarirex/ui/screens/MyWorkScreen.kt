/*
 * Shows the logged-in tailor's work from MyWorkViewModel. First comes a summary item from
 * MyWorkItem, then one card per in-progress entry, keyed by id, with done versus total quantity,
 * the order code, the unit wage and the creation date.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.MyWorkViewModel

/** The logged-in tailor's own work: their numbers, then each piece of work in hand. */
@Composable
fun MyWorkScreen(vm: MyWorkViewModel, onBack: () -> Unit) {
    // The State itself, not its value, goes to MyWorkItem, so that item reads the latest value on
    // its own.
    val ui = vm.ui.collectAsState()
    val work = ui.value.inProgress
    ListScreen("کارِ من", onBack, null) {
        item { MyWorkItem(ui) }
        items(work.size, key = { work[it].id }) { i ->
            val a = work[i]
            AppCard(Modifier.fillMaxWidth()) {
                Text("${fa(a.doneQty)} از ${fa(a.qty)} عدد دوخته", fontWeight = FontWeight.SemiBold)
                OrderCodeLine("", a.orderCode, "هر عدد ${afn(a.unitWage)} • ${PersianDate.short(a.createdAt)}")
            }
        }
    }
}
