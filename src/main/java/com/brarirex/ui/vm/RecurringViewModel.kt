package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.RecurringExpense
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.addRecurring
import com.brarirex.data.repo.observeRecurring
import com.brarirex.data.repo.postRecurring
import com.brarirex.ui.format.PersianDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A fixed expense and whether this month's share is still to be paid. */
data class RecurringRow(val expense: RecurringExpense, val due: Boolean)

/** Fixed monthly expenses: the list, a new one, and paying this month's share. */
class RecurringViewModel(private val repo: Repo) : ViewModel() {
    val rows: StateFlow<List<RecurringRow>> = combine(repo.observeRecurring(), clockTicks(HOUR_MS)) { list, at ->
        val ym = PersianDate.monthKey(at)
        list.map { RecurringRow(it, it.enabled && it.lastPostedYm < ym) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun add(title: String, amount: Long) {
        viewModelScope.launch { _message.value = refusal { repo.addRecurring(title, amount) } }
    }

    /** Pays this month's share from the cash box [source] ("WALLET" or "BANK"). */
    fun pay(expense: RecurringExpense, source: String) {
        viewModelScope.launch { _message.value = refusal { repo.postRecurring(expense.id, source) } ?: "«${expense.title}» ثبت شد." }
    }
}
