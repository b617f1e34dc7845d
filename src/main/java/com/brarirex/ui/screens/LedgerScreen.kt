package com.brarirex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.data.dao.PartyBalance
import com.brarirex.data.entities.Accounts
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.vm.LedgerViewModel

/** Party balances (filter by type, open only, stale first); a chosen party's ledger lines below. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LedgerScreen(vm: LedgerViewModel, onBack: () -> Unit) {
    val balances = vm.balances.collectAsState()
    val entries by vm.entries.collectAsState()
    val typeFilter = remember { mutableStateOf<String?>(null) }
    val onlyOpen = remember { mutableStateOf(false) }
    val staleFirst = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<PartyBalance?>(null) }
    val lastAt = entries.groupBy { it.partyType to it.partyName }.mapValues { (_, e) -> e.maxOf { it.at } }
    val types = balances.value.map { it.type }.distinct()
    val openCount = balances.value.count { it.net != 0L }
    val shown = balances.value
        .filter { (typeFilter.value == null || it.type == typeFilter.value) && (!onlyOpen.value || it.net != 0L) }
        .let { list -> if (staleFirst.value) list.sortedBy { lastAt[it.type to it.name] ?: 0L } else list }
    ListScreen("دفتر کل", onBack) {
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                with(LedgerFilterChips(types, openCount, typeFilter, balances, onlyOpen, staleFirst)) { invoke() }
            }
        }
        if (shown.isEmpty()) item { Text("هنوز حسابی با طرفِ حساب ثبت نشده.") }
        items(shown.size, key = { "${shown[it].type}|${shown[it].name}" }) { i ->
            val p = shown[i]
            AppCard(Modifier.fillMaxWidth().clickable(onClick = LedgerPartySelectAction(p, selected))) {
                StatRow("${p.name} (${p.type})", p.net.afn(), emphasize = p == selected.value,
                    color = if (p.net > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
                Text("بدهکار ${p.debit.afn()} • بستانکار ${p.credit.afn()}", style = MaterialTheme.typography.labelSmall)
            }
        }
        selected.value?.let { p ->
            item {
                SectionCard("گردشِ حسابِ ${p.name}") {
                    entries.filter { it.partyType == p.type && it.partyName == p.name }.asReversed().forEach { e ->
                        StatRow(
                            "${PersianDate.short(e.at)} ${Accounts.label(e.account)} ${e.note}".trim(),
                            if (e.debit > 0) "بدهکار ${e.debit.afn()}" else "بستانکار ${e.credit.afn()}",
                        )
                    }
                }
            }
        }
    }
}
