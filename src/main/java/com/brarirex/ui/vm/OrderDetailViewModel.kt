/*
 * Holds one order's live data for its detail screen: the order row and its fabrics, work items and
 * payments, each mirrored into its own state flow, plus a message state that only showMessage
 * sets. The order is looked up by its Uuid, while the child lists are queried by the Uuid's string
 * form.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeFabrics
import com.brarirex.data.repo.observeOrder
import com.brarirex.data.repo.observePayments
import com.brarirex.data.repo.observeWorkItems
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlin.uuid.Uuid

/** The order screen's message. */
data class OrderDetailUi(val message: String? = null, val isError: Boolean = false)

/** One order: its stage, materials, work lines and payments. */
class OrderDetailViewModel(repo: Repo, id: Uuid) : ViewModel() {
    /**
     * Collects eagerly from creation until viewModelScope is cleared, even while no screen is
     * watching.
     */
    private fun <T> Flow<T>.state(initial: T) = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    private val _ui = MutableStateFlow(OrderDetailUi())
    val ui: StateFlow<OrderDetailUi> = _ui

    /**
     * Null until the order first arrives from the repository.
     */
    val order: StateFlow<Order?> = repo.observeOrder(id).state(null)
    val fabrics: StateFlow<List<OrderFabric>> = repo.observeFabrics(id.toString()).state(emptyList())
    val workItems: StateFlow<List<OrderWorkItem>> = repo.observeWorkItems(id.toString()).state(emptyList())
    val payments: StateFlow<List<CustomerPayment>> = repo.observePayments(id.toString()).state(emptyList())

    /** Shows a problem (a document that could not be made). */
    fun showMessage(text: String) = _ui.update { it.copy(message = text, isError = true) }
}
