/*
 * Feeds the attendance screen from the repository and runs its check-in, check-out, correction and
 * card-scan writes. Both lists are StateFlows that follow their sources only while collected,
 * keeping them five seconds after the last collector leaves. Each write is launched in
 * viewModelScope, runs through refusal and leaves its outcome in message. A refused write leaves
 * its reason and a plain success clears message to null, while correction and card scan leave a
 * text of their own.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.CardScan
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.checkIn
import com.brarirex.data.repo.checkOut
import com.brarirex.data.repo.scanCard
import com.brarirex.data.repo.updateAttendance
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.bareWorkerName
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** One person on the attendance list: inside since [since], or outside. */
data class EmployeeAttendance(val name: String, val isIn: Boolean, val since: Long?)

/** Who is inside, today's shifts, checking in and out by hand or by card, and correcting a shift. */
class AttendanceViewModel(private val repo: Repo) : ViewModel() {
    /** Staff, tailors and inspectors, plus anyone else with an open shift. */
    val employees: StateFlow<List<EmployeeAttendance>> = combine(
        repo.observeStaff(), repo.observeTailors(), repo.observeInspectors(), repo.observeAttendance(),
    ) { staff, tailors, inspectors, records ->
        val open = records.filter { it.checkOut == null }.associateBy { it.employee }
        (staff.map { it.name } + tailors.map { it.name } + inspectors.map { it.name } + open.keys)
            .map { it.bareWorkerName() }.distinct()
            .map { EmployeeAttendance(it, it in open, open[it]?.checkIn) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Today's shifts and any still open, newest first. */
    val records: StateFlow<List<AttendanceRecord>> = combine(repo.observeAttendance(), clockTicks(HOUR_MS)) { all, now ->
        val today = PersianDate.short(now)
        // An open shift stays however old it is, and a closed one stays only while its check-in
        // falls on today's short Persian date. Today is read again on each clockTicks(HOUR_MS)
        // tick, so a new day shows at the next tick or attendance change.
        all.filter { it.checkOut == null || PersianDate.short(it.checkIn) == today }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Null means nothing to show; a successful check-in or check-out sets it back to null, which
     * wipes an earlier refusal.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun checkIn(name: String) {
        viewModelScope.launch { _message.value = refusal { repo.checkIn(name) } }
    }

    fun checkOut(name: String) {
        viewModelScope.launch { _message.value = refusal { repo.checkOut(name) } }
    }

    fun update(r: AttendanceRecord) {
        viewModelScope.launch { _message.value = refusal { repo.updateAttendance(r) } ?: "اصلاح شد." }
    }

    /** A typed or read card code. */
    fun scan(text: String) {
        viewModelScope.launch {
            // The scan result cannot come back through refusal, which returns only null or a
            // reason, so it is held here. If scanCard is refused, said stays null and the reason
            // is shown instead.
            var said: String? = null
            _message.value = refusal {
                // The when is used as a value, so it must cover every kind of CardScan; a new kind
                // will not compile until it has a text here.
                said = when (val s = repo.scanCard(text)) {
                    is CardScan.Recorded -> "${if (s.checkedIn) "ورودِ" else "خروجِ"} «${s.name}» ساعتِ ${PersianDate.time(s.at)} ثبت شد."
                    is CardScan.TooSoon -> "«${s.name}» همین حالا ${if (s.isIn) "ورود" else "خروج"} زده است."
                    CardScan.Unknown -> "این کارت به نامِ کسی نیست."
                    CardScan.NotACard -> "این کد کارتِ حضور نیست."
                }
            } ?: said
        }
    }
}
