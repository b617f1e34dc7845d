/*
 * Builds one customer's detail screen from the repository: account summary, instalment rows,
 * measurements and design codes. Each is a StateFlow kept while collected and for five seconds
 * after. The customer is picked from all customers by id. summary then drives the instalment rows,
 * which set the balance against the plan, and the add actions, which need the loaded name or id.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.CustomerCredit
import com.brarirex.data.Installments
import com.brarirex.data.dao.NamedMeasurement
import com.brarirex.data.entities.CustomerInstallment
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.addInstallment
import com.brarirex.data.repo.addMeasurement
import com.brarirex.data.repo.deleteInstallment
import com.brarirex.data.repo.observeCustomers
import com.brarirex.data.repo.observeInstallments
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * A customer's instalments against what they owe: what is paid off the debt covers the plan's
 * oldest slices first, so a customer owing nothing has every slice paid.
 */
internal fun installmentRows(schedule: List<CustomerInstallment>, owed: Long): List<Installments.Row> =
    Installments.allocate(schedule, schedule.sumOf { it.amount } - owed.coerceAtLeast(0))

/** One customer: their account, instalments, measurements and orders. */
class CustomerDetailViewModel(private val repo: Repo, customerId: Long) : ViewModel() {
    // Null while no customer has this id, and the later flows then match on an empty name.
    private val customer = repo.observeCustomers().map { c -> c.firstOrNull { it.id == customerId } }

    val summary: StateFlow<CustomerSummary> = combine(
        customer, repo.observeAllOrders(), repo.db.ledgerDao().observeAll(),
    ) { c, orders, ledger ->
        val name = c?.name.orEmpty()
        // Holds the codes of every order, not only this customer's, and is passed to
        // CustomerCredit.recognized.
        val open = orders.map { it.orderCode }.toSet()
        // Ledger rows are matched by their trimmed party name against the customer's name as
        // stored.
        val lines = CustomerCredit.recognized(
            ledger.filter { it.partyType == "CUSTOMER" && it.partyName.trim() == name }
                .map { CustomerCredit.Row(it.refType, it.refId, it.debit, it.credit, it.at) },
            open,
        )
        // Orders are matched on the trimmed customer name, and the debit and credit totals cover
        // only the recognized lines.
        CustomerSummary(c, orders.filter { it.customerName.trim() == name }, lines.sumOf { it.debit }, lines.sumOf { it.credit })
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CustomerSummary())

    // For example, plan slices adding up to 3,000 with a balance of 1,000 pass 2,000 as paid to
    // Installments.allocate. A zero or negative balance passes the full 3,000.
    val installments: StateFlow<List<Installments.Row>> = combine(summary, repo.observeInstallments()) { s, all ->
        installmentRows(all.filter { it.customerName == s.customer?.name }, s.balance)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val measurements: StateFlow<List<NamedMeasurement>> = combine(customer, repo.observeMeasurementsByCustomer()) { c, m ->
        c?.let { m[it.name] }.orEmpty()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val designCodeByOrder: StateFlow<Map<String, String>> = repo.observeDesignCodeByOrder()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private fun act(block: suspend () -> Unit) {
        viewModelScope.launch { _message.value = refusal(block) }
    }

    // Until the summary has a customer, return@act ends the block normally, so nothing is added
    // and message becomes null.
    fun addInstallment(amount: Long, dueDate: Long, note: String) =
        act { repo.addInstallment(summary.value.customer?.name ?: return@act, amount, dueDate, note) }

    fun deleteInstallment(plan: CustomerInstallment) = act { repo.deleteInstallment(plan) }

    fun addMeasurement(label: String, value: String) =
        act { repo.addMeasurement(summary.value.customer?.id ?: return@act, label, value) }
}
