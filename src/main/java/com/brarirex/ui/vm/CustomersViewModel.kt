package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.addCustomer
import com.brarirex.data.repo.observeCustomers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The customer list: each with their orders and what they owe. */
class CustomersViewModel(private val repo: Repo) : ViewModel() {
    val rows: StateFlow<List<CustomerRow>> = combine(
        repo.observeCustomers(), repo.observeAllOrders(), repo.observeCustomerAccounts(),
    ) { customers, orders, accounts ->
        val counts = orders.groupingBy { it.customerName.trim() }.eachCount()
        customers.map { CustomerRow(it, counts[it.name] ?: 0, accounts[it.name]?.owed ?: 0) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Why the last add was refused; null when it went through. */
    val message = MutableStateFlow<String?>(null)

    /** A name already registered (in any letter form) is refused; the add dialog checks for it first. */
    fun addCustomer(name: String, phone: String, address: String) {
        viewModelScope.launch { message.value = refusal { repo.addCustomer(name, phone, address) } }
    }
}
