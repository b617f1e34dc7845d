/*
 * Shows live material stock and supplier names, and records a return of material to a supplier
 * through repo.purchaseReturn. submit does nothing while busy is set. Otherwise it clears message
 * and runs the call in viewModelScope. When the call ends it writes an outcome pair: true with a
 * confirmation, or false with the refusal text.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.purchaseReturn
import com.brarirex.licence.LicenceRefused
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Materials going back to their supplier. */
class PurchaseReturnViewModel(private val repo: Repo) : ViewModel() {
    val materials: StateFlow<List<MaterialStock>> = repo.observeMaterialStock()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val suppliers: StateFlow<List<String>> = repo.observeSuppliers().map { list -> list.map { it.name } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val busy = MutableStateFlow(false)

    /** The outcome of the last return (ok, text). */
    val message = MutableStateFlow<Pair<Boolean, String>?>(null)

    /**
     * No argument is checked here; quantity, amount, refundCash and cashBox reach the repo
     * unchanged.
     */
    fun submit(supplier: String, name: String, unit: String, qty: Double, amount: Long, refundCash: Boolean, cashBox: String) {
        if (busy.value) return
        busy.value = true
        // Cleared first so the previous outcome does not stay on screen while this return runs.
        message.value = null
        viewModelScope.launch {
            val outcome = try {
                repo.purchaseReturn(supplier, name, unit, qty, amount, refundCash, cashBox)
                true to "برگشت ثبت شد."
            } catch (e: RequestRefused) {
                false to e.reason
            } catch (e: LicenceRefused) {
                false to e.message.orEmpty()
            }
            // Free before the outcome shows, so a submit made on seeing it is not dropped.
            busy.value = false
            message.value = outcome
        }
    }
}
