package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.SaleLine
import com.brarirex.data.repo.observeCustomers
import com.brarirex.data.repo.sellFinished
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/** One invoice line; [stockId] is null until a shelf row is picked. [qty] and [price] are as typed. */
data class DraftLine(
    val key: Long,
    val stockId: Long? = null,
    val name: String = "",
    val size: String = "",
    val qty: String = "1",
    val price: String = "",
    val available: Int = 0,
    val avgCost: Long = 0,
) {
    val total: Long get() = (qty.toIntOrNull() ?: 0) * (price.toLongOrNull() ?: 0L)
}

/**
 * The invoice being written: buyer, lines, the buyer's [prepay] and whether it is used, and the
 * cash handed over ([tendered]; empty = all of what is left).
 */
data class NewSaleUi(
    val customer: String = "",
    val prepay: Long = 0,
    val lines: List<DraftLine> = emptyList(),
    val usePrepay: Boolean = true,
    val tendered: String = "",
    val message: String? = null,
    val isError: Boolean = false,
) {
    val total: Long get() = lines.sumOf { it.total }
    val held: Long get() = if (usePrepay) minOf(prepay, total) else 0
    val cash: Long get() = (total - held).let { owed -> tendered.toLongOrNull()?.coerceIn(0, owed) ?: owed }
    val credit: Long get() = total - held - cash
}

/** A sale invoice of finished pieces; the warehouse's "draft" button adds lines to it. */
class NewSaleViewModel(private val repo: Repo) : ViewModel() {
    private val draft = MutableStateFlow(NewSaleUi())
    private var nextKey = 1L
    val busy = Busy()

    val customers: StateFlow<List<String>> = repo.observeCustomers().map { c -> c.map { it.name } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val stock: StateFlow<List<FinishedStock>> = repo.observeFinishedStock()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The draft with the typed buyer's prepayment read off their account. */
    val ui: StateFlow<NewSaleUi> = combine(draft, repo.observeCustomerAccounts()) { d, acc ->
        d.copy(prepay = (-(acc[d.customer.trim()]?.owed ?: 0)).coerceAtLeast(0))
    }.stateIn(viewModelScope, SharingStarted.Eagerly, NewSaleUi())

    private fun edit(key: Long, change: (DraftLine) -> DraftLine) =
        draft.update { d -> d.copy(lines = d.lines.map { if (it.key == key) change(it) else it }) }

    fun setCustomer(name: String) = draft.update { it.copy(customer = name) }
    fun setUsePrepay(use: Boolean) = draft.update { it.copy(usePrepay = use) }
    fun setTendered(text: String) = draft.update { it.copy(tendered = text) }
    fun addLine() = draft.update { it.copy(lines = it.lines + DraftLine(nextKey++)) }
    fun removeLine(key: Long) = draft.update { d -> d.copy(lines = d.lines.filter { it.key != key }) }
    fun setQty(key: Long, text: String) = edit(key) { it.copy(qty = text) }
    fun setPrice(key: Long, text: String) = edit(key) { it.copy(price = text) }

    /** Puts the shelf row [s] on line [key]. */
    fun pick(key: Long, s: FinishedStock) =
        edit(key) { it.copy(stockId = s.id, name = s.name, size = s.size, available = s.qty, avgCost = s.avgCost) }

    /** Adds [s] as a new line, or one more piece when it is on the invoice already. */
    fun addStock(s: FinishedStock) {
        val line = draft.value.lines.firstOrNull { it.stockId == s.id }
        if (line != null) edit(line.key) { it.copy(qty = ((it.qty.toIntOrNull() ?: 0) + 1).toString()) }
        else draft.update { it.copy(lines = it.lines + DraftLine(nextKey++).let { l -> l.copy(stockId = s.id, name = s.name, size = s.size, available = s.qty, avgCost = s.avgCost) }) }
    }

    /** Starts a fresh invoice. */
    fun newSale() { draft.value = NewSaleUi() }

    fun clearMessage() = draft.update { it.copy(message = null, isError = false) }

    fun submit() {
        val u = draft.value.copy(prepay = ui.value.prepay)
        val lines = u.lines.filter { it.stockId != null || it.total > 0 }
        if (lines.isEmpty() || lines.any { it.stockId == null }) {
            draft.update { it.copy(message = "برای هر سطر کالا را از انبار انتخاب کنید.", isError = true) }
            return
        }
        busy.launch(viewModelScope) {
            val refused = refusal {
                repo.sellFinished(u.customer, lines.map { SaleLine(it.stockId!!, it.qty.toIntOrNull() ?: 0, it.price.toLongOrNull() ?: 0) }, u.cash, u.held)
            }
            if (refused != null) draft.update { it.copy(message = refused, isError = true) }
            else draft.value = NewSaleUi(message = "فاکتور ثبت شد.")
        }
    }
}
