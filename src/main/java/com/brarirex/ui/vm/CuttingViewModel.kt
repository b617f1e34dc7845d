package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.Order
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.recordCutting
import com.brarirex.licence.LicenceRefused
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The cutting table: orders waiting to be cut, and a cut recorded for one of them. */
class CuttingViewModel(private val repo: Repo) : ViewModel() {
    val orders: StateFlow<List<Order>> = repo.observeAllOrders()
        .map { all -> all.filter { it.status == "NEW" || it.status == "CUTTING" }.sortedBy { it.createdAt } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val cutterNames: StateFlow<List<String>> = repo.observeCutterNames()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The last outcome: text and whether it is an error. */
    val message = MutableStateFlow<Pair<String, Boolean>?>(null)

    /** Records the cut of [order]; [onDone] runs once it is stored. */
    fun record(order: Order, cutter: String, pieces: String, waste: String, note: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            message.value = try {
                repo.recordCutting(order.id, cutter, pieces.toIntOrNull() ?: 0, waste, note)
                onDone()
                "برشِ ${order.orderCode} ثبت شد؛ سفارش آمادهٔ دوخت است." to false
            } catch (e: RequestRefused) {
                e.reason to true
            } catch (e: LicenceRefused) {
                e.message.orEmpty() to true
            }
        }
    }
}
