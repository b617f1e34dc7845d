/*
 * Drives the finished-goods screen. Repository flows are shared as StateFlows that stay live while
 * watched and for five seconds after. Folders are derived from stock plus the design category map.
 * Every write goes through act or setPhoto, which put the refusal text, or null on success, into
 * the ui state. A scan decodes the label first and only then searches the current stock.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.ProductInsights
import com.brarirex.data.StockFolders
import com.brarirex.data.StockLabel
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.SaleLine
import com.brarirex.data.repo.addOpeningFinished
import com.brarirex.data.repo.observeCustomers
import com.brarirex.data.repo.recountFinished
import com.brarirex.data.repo.renameFinished
import com.brarirex.data.repo.returnFinishedSale
import com.brarirex.data.repo.sellFinished
import com.brarirex.data.repo.setFinishedPhoto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** [prepayOfCustomer]: what the buyer being typed has prepaid; [message]: the last refusal. */
data class FinishedSaleUi(val prepayOfCustomer: Long = 0, val message: String? = null)

/** What a scanned shelf label found. */
sealed class StockScan {
    /**
     * The decoded id matched a stock row present when the scan ran.
     */
    data class Found(val stock: FinishedStock) : StockScan()
    /**
     * The code did not decode as a stock label, so no lookup was made.
     */
    object NotStock : StockScan()
    /**
     * The code decoded, but no current stock row has that id.
     */
    object NotFound : StockScan()
}

/** The finished-goods shelf: folders, sales and returns, counts, opening stock and labels. */
class FinishedSaleViewModel(private val repo: Repo) : ViewModel() {
    /**
     * Shared by the flows below: upstream collection stops five seconds after the last subscriber
     * leaves, and initial is shown until the first value arrives.
     */
    private fun <T> kotlinx.coroutines.flow.Flow<T>.state(initial: T) =
        stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)

    /**
     * Only the names are kept, in the repository's order.
     */
    val customerNames: StateFlow<List<String>> = repo.observeCustomers().map { c -> c.map { it.name } }.state(emptyList())
    val items: StateFlow<List<FinishedStock>> = repo.observeFinishedStock().state(emptyList())
    /**
     * Private, because only the folder grouping and itemsOf read it.
     */
    private val categories = repo.observeDesignCategoryMap().state(emptyMap())
    /**
     * Regrouped whenever either the stock or the category map changes.
     */
    val folders: StateFlow<List<StockFolders.Folder>> =
        combine(items, categories) { s, c -> StockFolders.folders(s, c) }.state(emptyList())
    /**
     * Shows an empty summary until the insights flow first emits.
     */
    val insights: StateFlow<ProductInsights.Summary> =
        productInsightsFlow(repo).state(ProductInsights.Summary(emptyList(), emptyList(), 0))
    /**
     * Only the first 30 sales the repository lists are kept.
     */
    val recentSales: StateFlow<List<FinishedSale>> = repo.observeFinishedSales().map { it.take(30) }.state(emptyList())
    val wallet: StateFlow<Long> = repo.observeWalletBalance().state(0)
    val bank: StateFlow<Long> = repo.observeBankBalance().state(0)
    /**
     * act runs every write through busy.
     */
    val busy = Busy()

    /**
     * Mutable holder; the screen only sees the read-only view below.
     */
    private val _ui = MutableStateFlow(FinishedSaleUi())
    val ui: StateFlow<FinishedSaleUi> = _ui.asStateFlow()
    /**
     * Null means no scan result to show.
     */
    private val _scan = MutableStateFlow<StockScan?>(null)
    val scan: StateFlow<StockScan?> = _scan.asStateFlow()

    /** The shelf rows of one folder. */
    fun itemsOf(folder: String): List<FinishedStock> =
        items.value.filter { StockFolders.folderOf(it.name, categories.value) == folder }

    /** Looks up what [customer] has prepaid. */
    fun lookupPrepay(customer: String) {
        // Reads one snapshot of the accounts instead of observing, so the value does not follow
        // later payments until this is called again.
        viewModelScope.launch {
            // The name is trimmed to match the account keys; a customer with no account counts as
            // owing 0.
            val owed = repo.observeCustomerAccounts().first()[customer.trim()]?.owed ?: 0
            // A negative owed balance is credit held for the customer: owed -50_000 gives a prepay
            // of 50_000, while owed 20_000 gives 0.
            _ui.update { it.copy(prepayOfCustomer = (-owed).coerceAtLeast(0)) }
        }
    }

    /**
     * Writing the result every time means a successful write replaces an earlier refusal with
     * null.
     */
    private fun act(block: suspend () -> Unit) = busy.launch(viewModelScope) {
        _ui.update { it.copy(message = refusal(block)) }
    }

    /**
     * Sells one line: stock id, count, unit price and discount become a single SaleLine, while
     * cash and held go with the sale itself.
     */
    fun sell(stock: FinishedStock, count: Int, price: Long, customer: String, cash: Long, held: Long, discount: Long) =
        act { repo.sellFinished(customer, listOf(SaleLine(stock.id, count, price, discount)), cash, held) }

    fun returnSale(sale: FinishedSale, qty: Int, cash: Boolean, box: String) = act { repo.returnFinishedSale(sale.id, qty, cash, box) }

    fun recount(stock: FinishedStock, qty: Int, note: String) = act { repo.recountFinished(stock.id, qty, note) }

    fun rename(stock: FinishedStock, name: String, size: String) = act { repo.renameFinished(stock.id, name, size) }

    /**
     * Records opening stock under name and size at the given cost per unit.
     */
    fun addOpening(name: String, size: String, qty: Int, unitCost: Long, note: String) =
        act { repo.addOpeningFinished(name, size, qty, unitCost, note) }

    /** Keeps [file] as the photo ("" = none) and hands the replaced one to [onOld]. */
    fun setPhoto(stock: FinishedStock, file: String, onOld: (String) -> Unit) {
        viewModelScope.launch {
            // Starts blank, so a refused call never reports an old photo.
            var old = ""
            // The repository returns the photo that was replaced.
            val refused = refusal { old = repo.setFinishedPhoto(stock.id, file) }
            // onOld runs only after a successful store, when there was a previous photo and it
            // differs from the new one, so saving the same file again never hands that file back.
            if (refused == null && old.isNotBlank() && old != file) onOld(old)
            // Success clears any earlier message.
            _ui.update { it.copy(message = refused) }
        }
    }

    fun scanCode(code: String) {
        // An undecodable code sets NotStock at once, with no repository read.
        val id = StockLabel.decode(code) ?: run { _scan.value = StockScan.NotStock; return }
        viewModelScope.launch {
            // Reads one fresh snapshot rather than items.value, which can still be the initial
            // empty list when nobody is collecting items.
            _scan.value = repo.observeFinishedStock().first().firstOrNull { it.id == id }?.let { StockScan.Found(it) } ?: StockScan.NotFound
        }
    }

    /**
     * Leaves no result, so the same scan is not shown again.
     */
    fun clearScan() { _scan.value = null }
}
