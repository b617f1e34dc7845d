/*
 * Holds a purchase form in one state flow and turns it into a recorded invoice. The field handlers
 * clean typed text into the form. addClicked checks the typed line and moves it into lines. submit
 * sends supplier, note, paying box and lines to repo.purchase, and busy blocks a second call while
 * one runs.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.PurchaseItem
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.purchase
import com.brarirex.licence.LicenceRefused
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.decimalOnly
import com.brarirex.ui.format.digitsOnly
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/** The purchase form: the line being typed, the lines added, supplier, note and paying box (WALLET, BANK, CREDIT). */
data class ProcurementUi(
    val name: String = "",
    val unit: String = "",
    val qty: String = "",
    val unitPrice: String = "",
    val perPack: String = "",
    val supplier: String = "",
    val note: String = "",
    val paymentSource: String = "WALLET",
    val lines: List<PurchaseItem> = emptyList(),
    val message: String? = null,
    val isError: Boolean = false,
    val busy: Boolean = false,
) {
    /**
     * Recomputed on every read from the line totals, which addClicked has already rounded; lines
     * of 2500 and 750 give 3250.
     */
    val total: Long get() = lines.sumOf { it.total }
}

class ProcurementViewModel(private val repo: Repo) : ViewModel() {
    private val _ui = MutableStateFlow(ProcurementUi())
    val ui: StateFlow<ProcurementUi> = _ui

    /** Names of the suppliers on record. */
    val suppliers: StateFlow<List<String>> = repo.observeSuppliers().map { list -> list.map { it.name } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun nameChanged(v: String) = _ui.update { it.copy(name = v) }
    fun unitChanged(v: String) = _ui.update { it.copy(unit = v) }
    /**
     * Quantity keeps a decimal part, while price and per-pack below are cut to whole numbers.
     */
    fun qtyChanged(v: String) = _ui.update { it.copy(qty = decimalOnly(v)) }
    fun unitPriceChanged(v: String) = _ui.update { it.copy(unitPrice = digitsOnly(v)) }
    fun perPackChanged(v: String) = _ui.update { it.copy(perPack = digitsOnly(v)) }
    fun setSupplier(v: String) = _ui.update { it.copy(supplier = v) }
    fun setNote(v: String) = _ui.update { it.copy(note = v) }
    fun setPaymentSource(v: String) = _ui.update { it.copy(paymentSource = v) }
    /**
     * Drops only the line at index; an index outside the list leaves lines as they were.
     */
    fun removeLine(index: Int) = _ui.update { it.copy(lines = it.lines.filterIndexed { i, _ -> i != index }) }

    /** Adds the typed line; a blank name or a quantity or price of nothing is refused. */
    fun addClicked() = _ui.update { s ->
        val qty = s.qty.toDoubleOrNull() ?: 0.0
        // An empty field, or digits too long for a Long, parses to null and so becomes 0, which
        // the price rule refuses. A quantity of 2.5 at price 1000 makes a line total of 2500.
        val price = s.unitPrice.toLongOrNull() ?: 0L
        // The rules run in order and only the first failure is shown; a blank name with zero
        // quantity reports the name.
        when {
            s.name.isBlank() -> s.copy(message = "نام قلم را بنویسید.", isError = true)
            qty <= 0.0 -> s.copy(message = "تعداد باید بیشتر از صفر باشد.", isError = true)
            price <= 0L -> s.copy(message = "قیمت واحد را بنویسید.", isError = true)
            else -> s.copy(
                lines = s.lines + PurchaseItem(
                    invoiceId = "", name = s.name.trim(), unit = s.unit.trim().ifEmpty { "بسته" }, qty = qty,
                    unitPrice = price, total = (qty * price).roundToLong(), perPack = s.perPack.toIntOrNull() ?: 0,
                ),
                name = "", unit = "", qty = "", unitPrice = "", perPack = "", message = null, isError = false,
            )
        }
    }

    /** Records the invoice; on success the form starts over with the same paying box. */
    fun submit() {
        // The snapshot taken here is what gets sent, so edits made while the request runs are not
        // part of this invoice.
        val s = _ui.value
        if (s.busy) return
        _ui.update { it.copy(busy = true) }
        viewModelScope.launch {
            val done = try {
                val inv = repo.purchase(s.supplier, s.note, s.paymentSource, s.lines)
                // Success replaces the whole form with defaults that keep only paymentSource,
                // which also clears lines, supplier, note and busy.
                ProcurementUi(paymentSource = s.paymentSource, message = "خرید ${inv.code} ثبت شد — ${afn(inv.total)}")
            } catch (e: RequestRefused) {
                // Built from the current value rather than the snapshot, so anything typed
                // meanwhile survives the refusal.
                _ui.value.copy(message = e.reason, isError = true, busy = false)
            } catch (e: LicenceRefused) {
                _ui.value.copy(message = e.message, isError = true, busy = false)
            }
            _ui.value = done
        }
    }
}
