/*
 * Builds the day's debt follow-up plan from customer accounts, contact history, phone numbers and
 * installments. It exposes that plan beside a list of every debtor and a way to record a call. A
 * recorded call comes back through the follow-up flow into both lists.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.DebtFollowUp
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeCustomers
import com.brarirex.data.repo.observeInstallments
import com.brarirex.data.repo.recordDebtFollowUp
import com.brarirex.ui.format.PersianDate
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Today's debt follow-up list, renewed on every tick of [now]. */
fun debtPlanFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<DebtFollowUp.Plan> {
    // Phone by customer name. Order phones go in oldest first, so a later order's number wins.
    // Customer records with a phone then override those, since the right side of + replaces
    // duplicate keys.
    val phones = combine(repo.observeCustomers(), repo.observeAllOrders()) { customers, orders ->
        orders.sortedBy { it.createdAt }.filter { it.customerPhone.isNotBlank() }.associate { it.customerName.trim() to it.customerPhone } +
            customers.filter { !it.phone.isNullOrBlank() }.associate { it.name to it.phone!! }
    }
    // Recomputed on any source change or clock tick. A customer counts as late when any
    // installment row, built against what they owe now, is overdue at the tick.
    return combine(repo.observeCustomerAccounts(), repo.observeDebtFollowUps(), phones, repo.observeInstallments(), now) { acc, contacts, ph, inst, at ->
        val late = inst.groupBy { it.customerName }
            .filter { (name, plan) -> installmentRows(plan, acc[name]?.owed ?: 0).any { it.overdue(at) } }.keys
        // The tick gives today's Jalali date and then that day's start in milliseconds, which the
        // plan gets beside the raw time.
        val (y, m, d) = PersianDate.todayJalali(at)
        DebtFollowUp.plan(acc, contacts, ph, late, at, PersianDate.startOfJalaliDay(y, m, d))
    }
}

/** One customer who owes, with their last follow-up. */
data class DebtorRow(val name: String, val owed: Long, val last: DebtFollowUp.Contact?)

/** Chasing customers' debts: today's list, everyone who owes, and recording a call. */
class FollowUpViewModel(private val repo: Repo) : ViewModel() {
    /**
     * Holds an empty plan until the first computation.
     */
    val plan: StateFlow<DebtFollowUp.Plan> = debtPlanFlow(repo)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DebtFollowUp.Plan(emptyList()))

    /**
     * Only positive balances, largest first; last is null when no follow-up is recorded for that
     * name.
     */
    val debtors: StateFlow<List<DebtorRow>> = combine(repo.observeCustomerAccounts(), repo.observeDebtFollowUps()) { acc, contacts ->
        acc.filterValues { it.owed > 0 }.map { (name, a) -> DebtorRow(name, a.owed, contacts[name]) }.sortedByDescending { it.owed }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Mutable holder; the screen only sees the read-only view below.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /** Records a call to [name]: how it went and, for a promise, in how many [days] they will pay. */
    fun record(name: String, owed: Long, outcome: DebtFollowUp.Outcome, days: Int) {
        viewModelScope.launch {
            // A promise date is set only for PROMISED with positive days: 3 days gives now +
            // 259_200_000 ms. Any other case passes 0.
            val until = if (outcome == DebtFollowUp.Outcome.PROMISED && days > 0) nowMillis() + days * 86_400_000L else 0L
            // Shows the refusal text if refused, otherwise a confirmation naming the customer.
            _message.value = refusal { repo.recordDebtFollowUp(name, outcome, until, owed) } ?: "پیگیریِ «$name» ثبت شد."
        }
    }
}
