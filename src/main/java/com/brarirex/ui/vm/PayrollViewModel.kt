/*
 * Computes this month's salary rows from staff, attendance, salary payments, the working-days
 * setting and an hourly clock, and lists tailors' unpaid wages. Pay, set salary and settle go
 * through the repository and report their outcome in message. Salary is prorated by days worked
 * over working days, and both payments and attendance are matched to staff by name and by the
 * month key of the current time.
 */
package com.brarirex.ui.vm

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.Staff
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeSalaryPayments
import com.brarirex.data.repo.observeWages
import com.brarirex.data.repo.paySalary
import com.brarirex.data.repo.setSalary
import com.brarirex.data.repo.settleWages
import com.brarirex.prefs.PayrollPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.brarirex.util.nowMillis

/**
 * A salaried person's month: the days worked of the month's [workingDays] earn that share of the
 * salary (more days, more pay); [paid] is what this month's payments came to.
 */
data class PayrollRow(val staff: Staff, val work: WorkSummary, val workingDays: Int, val paid: Long) {
    /**
     * For example, a salary of 30,000 with 13 of 26 days worked earns 15,000; integer division
     * truncates, and coerceAtLeast(1) keeps zero working days from dividing by zero.
     */
    val earned: Long get() = staff.monthlySalary * work.daysWorked / workingDays.coerceAtLeast(1)
    /**
     * A person paid more than they earned shows 0, never a negative amount.
     */
    val remaining: Long get() = (earned - paid).coerceAtLeast(0)
}

/** Closed shifts of the month [monthKey] per name: minutes and distinct days. */
internal fun workSummaries(records: List<AttendanceRecord>, monthKey: String): Map<String, WorkSummary> =
    records.filter { it.checkOut != null && PersianDate.monthKey(it.checkIn) == monthKey }.groupBy { it.employee }
        .mapValues { (name, rs) ->
            WorkSummary(name, rs.sumOf { (it.checkOut!! - it.checkIn) / MINUTE_MS }, rs.map { PersianDate.short(it.checkIn) }.distinct().size)
        }

/** This month's salaries (pay, set a salary), the month's working days, and the tailors' unpaid wages. */
class PayrollViewModel(private val repo: Repo, private val settings: Settings) : ViewModel() {
    /**
     * Starts from the saved setting; because it is snapshot state, edits reach rows through
     * snapshotFlow.
     */
    val workingDays = mutableStateOf(PayrollPrefs.workingDays(settings))

    /**
     * The hourly tick makes rows recompute, so the month key moves on when a new month begins.
     */
    val rows: StateFlow<List<PayrollRow>> = combine(
        repo.observeStaff(), repo.observeAttendance(), repo.observeSalaryPayments(), snapshotFlow { workingDays.value }, clockTicks(HOUR_MS),
    ) { staff, records, payments, days, now ->
        val key = PersianDate.monthKey(now)
        // Only closed shifts count: minutes are summed, and days are counted by distinct short
        // dates of check-in.
        val work = workSummaries(records, key)
        // Staff with no attendance this month get an empty summary and so earn 0.
        staff.map { s ->
            PayrollRow(s, work[s.name] ?: WorkSummary(s.name, 0, 0), days,
                payments.filter { it.employee == s.name && it.periodKey == key }.sumOf { it.amount })
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Tailor label → unpaid wages. */
    val unpaidWages: StateFlow<Map<String, Long>> = repo.observeWages().map { w ->
        w.filter { it.paidAt == null }.groupBy { it.tailorLabel }.mapValues { (_, l) -> l.sumOf { it.amount } }.filterValues { it > 0 }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun pay(row: PayrollRow, amount: Long, source: String) {
        viewModelScope.launch {
            // Uses the month of the moment of payment, not the row's, and shows either the refusal
            // or a success text with the amount.
            _message.value = refusal { repo.paySalary(row.staff.name, PersianDate.monthKey(nowMillis()), amount, source) }
                ?: "حقوقِ «${row.staff.name}» — ${afn(amount)} پرداخت شد."
        }
    }

    fun setSalary(row: PayrollRow, salary: Long) {
        // Only a refusal is shown; otherwise the message becomes whatever refusal returns, with no
        // success text.
        viewModelScope.launch { _message.value = refusal { repo.setSalary(row.staff.id, salary) } }
    }

    fun settle(tailorLabel: String, source: String) {
        // Settles every unpaid wage under this label from the given source, then shows the refusal
        // or a success text.
        viewModelScope.launch { _message.value = refusal { repo.settleWages(tailorLabel, source) } ?: "مزدِ «$tailorLabel» تسویه شد." }
    }
}
