package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.PriceAdvisor
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.entities.SizeItem
import com.brarirex.data.entities.WorkCost
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.createOrder
import com.brarirex.data.repo.observeCustomers
import com.brarirex.data.repo.observeDesignProduction
import com.brarirex.data.repo.observeDesigns
import com.brarirex.data.repo.observeSizes
import com.brarirex.data.repo.observeWorkCosts
import com.brarirex.licence.LicenceRefused
import com.brarirex.ui.format.decimalOnly
import com.brarirex.ui.format.digitsOnly
import com.brarirex.util.nowMillis
import com.brarirex.util.withTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Kostenschätzung je Stück: Stoff-Bezug (Bezugspositionen, Menge ×
// Durchschnittspreis) je Stück PLUS Arbeitskosten (die Zeilen mit
// Preis > 0). Ohne Menge 0.
fun ProductionUi.estimatedUnitCost(): Long {
    val q = qty.toIntOrNull()?.takeIf { it > 0 } ?: return 0
    // Ohne freie Positionen zählt die gerade gewählte Position mit.
    val all = lines.ifEmpty {
        amount.toDoubleOrNull()?.takeIf { it > 0 && pickedName.isNotBlank() }?.let {
            listOf(ConsumeLine(pickedName, pickedUnit, it,
                perPiece = amountPerPiece, avgPrice = pickedAvgPrice))
        }.orEmpty()
    }
    val materials = all.sumOf { (if (it.perPiece) it.amount * q else it.amount) * it.avgPrice }
    // E.g. q=3, perPiece amount 2, avgPrice 50: 300/3 = 100, plus positive work prices; fractions
    // truncate.
    return (materials / q).toLong() + workItems.filter { it.price > 0 }.sumOf { it.price }
}

/** A priced work line of the order being started; [price] is for one piece. */
data class WorkLine(val title: String, val price: Long)

/** Past sales per design (in [book]) and the median unit sewing wage per design key. */
data class OrderPricing(val book: PriceAdvisor.Book, val wages: Map<String, Long>) {
    /** The median unit sewing wage of [title]'s design; 0 when none is known. */
    fun wageOf(title: String): Long = wages[PriceAdvisor.key(title)] ?: 0

    /** Past prices of [title] against [unitCost] with its usual sewing wage added. */
    fun advise(title: String, unitCost: Long): PriceAdvisor.Advice =
        book.advise(PriceAdvisor.key(title), unitCost + wageOf(title))
}

/** The production form. [pickedName] … [pickedAvgPrice] are the material picked from stock. */
data class ProductionUi(
    val title: String = "",
    val sizeTitle: String = "",
    val qty: String = "",
    val customer: String = "",
    val unitPrice: String = "",
    /** Days from today to the delivery day (due to its end); "-2" is two days ago, blank is none. */
    val dueDays: String = "",
    val lines: List<ConsumeLine> = emptyList(),
    val pickedName: String = "",
    val pickedUnit: String = "",
    val pickedAvgPrice: Double = 0.0,
    val amount: String = "",
    val amountPerPiece: Boolean = true,
    val workItems: List<WorkLine> = emptyList(),
    val message: String? = null,
    val isError: Boolean = false,
    /** The id of the order just started, to open it. */
    val lastOrder: String? = null,
    val busy: Boolean = false,
) {
    val materialName: String get() = pickedName
    val unit: String get() = pickedUnit
}

/** Starts a production order: materials drawn from stock, work lines, its cost and price advice. */
class ProductionViewModel(internal val repo: Repo, ticks: Flow<Long> = clockTicks()) : ViewModel() {
    internal val _ui = MutableStateFlow(ProductionUi())
    val ui: StateFlow<ProductionUi> = _ui

    private fun <T> Flow<T>.state(initial: T) = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    val materials: StateFlow<List<MaterialStock>> = repo.observeMaterialStock().state(emptyList())
    internal val workCosts: StateFlow<List<WorkCost>> = repo.observeWorkCosts().state(emptyList())
    val designs: StateFlow<List<DesignItem>> = repo.observeDesigns().state(emptyList())
    val sizes: StateFlow<List<SizeItem>> = repo.observeSizes().state(emptyList())
    val customerNames: StateFlow<List<String>> = ProductionCustomerNamesFlow(repo.observeCustomers()).state(emptyList())
    /** Design title → pieces ordered so far. */
    val designTotals: StateFlow<Map<String, Int>> = ProductionTotalsFlow(repo.observeDesignProduction()).state(emptyMap())
    val pricing: StateFlow<OrderPricing> =
        combine(repo.observeAllOrders(), repo.observeAllAssignments(), saleBookFlow(repo, ticks), ::pricing)
            .state(OrderPricing(PriceAdvisor.Book(emptyList(), 0, 0), emptyMap()))

    private fun edit(change: (ProductionUi) -> ProductionUi) = _ui.update { change(it).copy(message = null, lastOrder = null) }
    private fun say(text: String, error: Boolean = true) = _ui.update { it.copy(message = text, isError = error) }

    fun setTitle(v: String) = edit { it.copy(title = v) }
    fun setSize(v: String) = edit { it.copy(sizeTitle = v) }
    fun setQty(v: String) = edit { it.copy(qty = digitsOnly(v)) }
    fun setCustomer(v: String) = edit { it.copy(customer = v) }
    fun setUnitPrice(v: String) = edit { it.copy(unitPrice = digitsOnly(v)) }
    fun setDueDays(v: String) = edit { it.copy(dueDays = (if (v.trimStart().startsWith("-")) "-" else "") + digitsOnly(v)) }
    fun setAmount(v: String) = edit { it.copy(amount = decimalOnly(v)) }
    fun setAmountPerPiece(on: Boolean) = edit { it.copy(amountPerPiece = on) }
    fun onStockPicked(s: MaterialStock) = edit { it.copy(pickedName = s.name, pickedUnit = s.unit, pickedAvgPrice = s.avgPrice) }
    fun removeLine(index: Int) = edit { it.copy(lines = it.lines.filterIndexed { i, _ -> i != index }) }
    fun removeWork(title: String) = edit { it.copy(workItems = it.workItems.filter { w -> w.title != title }) }

    /** Adds the picked material and its amount as a line of the order; false when it cannot. */
    fun save(): Boolean {
        val s = _ui.value
        val amount = s.amount.toDoubleOrNull() ?: 0.0
        when {
            s.pickedName.isBlank() -> say("اول ماده را از انبار انتخاب کنید.")
            amount <= 0 -> say("مقدارِ مصرف را بنویسید.")
            else -> {
                val line = ConsumeLine(s.pickedName, s.pickedUnit, amount, s.amountPerPiece, s.pickedAvgPrice)
                edit { it.copy(lines = it.lines + line, pickedName = "", pickedUnit = "", pickedAvgPrice = 0.0, amount = "") }
                return true
            }
        }
        return false
    }

    fun addDesign(title: String, code: String) = act { addDesignToCatalog(title, code) }
    fun addSize(title: String) = act { addSizeToCatalog(title) }
    fun addWork(title: String, price: Long) = act { addWorkCost(title, price) }

    /** Starts the order: draws its materials (a picked material not yet added counts too). */
    fun completeProduction() {
        if (_ui.value.busy) return
        if (_ui.value.lines.isEmpty() && _ui.value.pickedName.isNotBlank() && !save()) return
        val s = _ui.value
        val qty = s.qty.toIntOrNull() ?: 0
        when {
            s.title.isBlank() -> return say("طرح را بنویسید یا انتخاب کنید.")
            qty <= 0 -> return say("تعدادِ تولید را بنویسید.")
        }
        val order = Order(
            orderCode = "", customerName = s.customer.trim(), designTitle = s.title.trim(), size = s.sizeTitle.trim(), qty = qty,
            agreedPrice = (s.unitPrice.toLongOrNull() ?: 0) * qty,
            dueDate = s.dueDays.toLongOrNull()?.let { withTime(nowMillis() + it * 86_400_000L, 23, 59) + 59_999 } ?: 0,
            sewingCost = pricing.value.wageOf(s.title) * qty,
            itemType = listOf(s.title.trim(), s.sizeTitle.trim()).filter { it.isNotEmpty() }.joinToString(" — "),
            totalAmount = s.workItems.sumOf { it.price * qty }.toDouble(),
        )
        val fabrics = s.lines.map {
            OrderFabric(orderId = "", name = it.name, unit = it.unit, amount = if (it.perPiece) it.amount * qty else it.amount, total = 0)
        }
        val work = s.workItems.mapIndexed { i, w ->
            OrderWorkItem(
                orderId = "", title = w.title, price = w.price * qty, itemName = w.title, displayOrder = i + 1,
                calculatedAmount = (w.price * qty).toDouble(), quantity = qty.toDouble(), unit = "عدد", rate = w.price.toDouble(),
            )
        }
        _ui.update { it.copy(busy = true) }
        act {
            val made = repo.createOrder(order, fabrics, work)
            _ui.value = ProductionUi(message = "سفارشِ ${made.orderCode} ساخته شد و موادش از انبار کم شد.", lastOrder = made.id.toString())
        }
    }

    /** Runs a write; a refusal becomes the message. */
    private fun act(block: suspend () -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: RequestRefused) {
            say(e.reason)
        } catch (e: LicenceRefused) {
            say(e.message.orEmpty())
        } finally {
            _ui.update { it.copy(busy = false) }
        }
    }
}
