/*
 * Shows the raw-material rows and every stock movement as state flows, and sends each storekeeper
 * change to a Repo extension function through one private launcher. Each change runs on its own
 * coroutine in viewModelScope. On success it clears message to null. A RequestRefused or
 * LicenceRefused puts its text into message instead, and other exceptions are not caught here.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.StockMovement
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.countMaterial
import com.brarirex.data.repo.deleteMaterial
import com.brarirex.data.repo.issueMaterial
import com.brarirex.data.repo.receiveMaterial
import com.brarirex.data.repo.renameMaterial
import com.brarirex.data.repo.setMaterialAlert
import com.brarirex.licence.LicenceRefused
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The raw-material store: its rows, their movements, and the changes a storekeeper makes. */
class WarehouseViewModel(private val repo: Repo) : ViewModel() {
    /**
     * Shared while the screen watches it and for 5 s after, so a brief rotation does not restart
     * the Repo query; starts as an empty list before the first row arrives.
     */
    val items: StateFlow<List<MaterialStock>> = repo.observeMaterialStock()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Every movement, newest first. */
    val movements: StateFlow<List<StockMovement>> = repo.observeStockMovementsSince(0).map { it.reversed() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** The last refusal, shown until the next change. */
    val message = MutableStateFlow<String?>(null)

    /**
     * Each of these six calls returns the launched Job at once. Calls are not queued behind each
     * other, so after two quick changes message holds whichever result came last.
     */
    fun receive(item: MaterialStock, qty: Double, unitPrice: Long) = run { repo.receiveMaterial(item, qty, unitPrice) }
    fun issue(item: MaterialStock, qty: Double, note: String) = run { repo.issueMaterial(item, qty, note) }
    fun count(item: MaterialStock, counted: Double) = run { repo.countMaterial(item, counted) }
    fun setAlert(item: MaterialStock, level: Double) = run { repo.setMaterialAlert(item, level) }
    fun rename(item: MaterialStock, name: String) = run { repo.renameMaterial(item, name) }
    fun delete(item: MaterialStock) = run { repo.deleteMaterial(item) }

    /**
     * The coroutine catches only refusals, so another failure is left to the scope's handler and
     * message keeps its old value.
     */
    private fun run(block: suspend () -> Unit) = viewModelScope.launch {
        message.value = try {
            // A success writes null, which also hides a refusal left by an earlier change.
            block(); null
        } catch (e: RequestRefused) {
            e.reason
        } catch (e: LicenceRefused) {
            e.message
        }
    }
}
