package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeWages
import com.brarirex.util.NameMatch
import kotlinx.coroutines.flow.combine
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/** A tailor's own numbers: work in hand, this week's sewn pieces and wage, wage not yet settled. */
data class MyWorkUi(
    val label: String = "",
    val score: TailorScore? = null,
    val inProgress: List<SewingAssignment> = emptyList(),
    val inProgressPieces: Int = 0,
    val weekPieces: Int = 0,
    val weekWage: Long = 0,
    val unpaidWage: Long = 0,
)

/** Start of the week (Saturday, local midnight) that holds [now]. */
internal fun weekStart(now: Long): Long {
    val tz = TimeZone.currentSystemDefault()
    val day = Instant.fromEpochMilliseconds(now).toLocalDateTime(tz).date
    return day.minus((day.dayOfWeek.isoDayNumber + 1) % 7, DateTimeUnit.DAY).atStartOfDayIn(tz).toEpochMilliseconds()
}

/** The work of the tailor whose name is [who] (the login's name; the tailor's "[code] name" label when one matches). */
class MyWorkViewModel(repo: Repo, who: String) : ViewModel() {
    val ui = combine(repo.observeTailors(), repo.observeAllAssignments(), repo.observeWages(), repo.observeAllQc(), clockTicks(HOUR_MS)) { tailors, all, wages, qc, now ->
        val label = tailors.firstOrNull { NameMatch.same(it.name, who) }?.let { "[${it.code}] ${it.name}" } ?: who.trim()
        val open = all.filter { it.tailorLabel == label && it.status != "DONE" }
        val mine = wages.filter { it.tailorLabel == label }
        val week = mine.filter { it.createdAt >= weekStart(now) }
        MyWorkUi(
            label, buildTailorScores(all, qc).firstOrNull { it.label == label }, open, open.sumOf { it.qty - it.doneQty },
            week.sumOf { it.qty }, week.sumOf { it.amount }, mine.filter { it.paidAt == null }.sumOf { it.amount },
        )
    }.stateFor(this, MyWorkUi())
}
