package com.brarirex.data.repo

import com.brarirex.data.CardScan
import com.brarirex.data.EmployeeCard
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.BreakTime
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.SalaryPayment
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.vm.CardHolder
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.Flow

// Attendance, break times and payroll.

fun Repo.observeBreaks(): Flow<List<BreakTime>> = db.attendanceDao().observeBreaks()

/** Opens a shift for [name]; one still open is refused. */
suspend fun Repo.checkIn(name: String, at: Long = nowMillis()) = write {
    if (db.attendanceDao().findOpen(name) != null) throw RequestRefused("«$name» هنوز داخل است؛ اول خروجش ثبت شود.")
    db.attendanceDao().insert(AttendanceRecord(employee = name, checkIn = at))
    audit("ورود", name)
}

/** Closes [name]'s open shift at [at]. */
suspend fun Repo.checkOut(name: String, at: Long = nowMillis()) = write {
    val open = db.attendanceDao().findOpen(name) ?: throw RequestRefused("برای «$name» ورودی باز نیست.")
    if (at <= open.checkIn) throw RequestRefused("زمانِ خروج پیش از ورود است.")
    db.attendanceDao().update(open.copy(checkOut = at))
    audit("خروج", name)
}

/** Corrects a shift's times; an exit not after the entry is refused. */
suspend fun Repo.updateAttendance(r: AttendanceRecord) = write {
    val old = db.attendanceDao().byId(r.id) ?: throw RequestRefused("این رکورد پیدا نشد.")
    if (r.checkOut != null && r.checkOut <= r.checkIn) throw RequestRefused("زمانِ خروج پیش از ورود است.")
    db.attendanceDao().update(r)
    audit("اصلاحِ حضور", "${old.employee}: ${PersianDate.shortWithTime(old.checkIn)} → ${PersianDate.shortWithTime(r.checkIn)}")
}

/** Who may hold an attendance card: tailors and inspectors by their code, staff by their id. */
suspend fun Repo.cardHolders(): List<CardHolder> =
    db.peopleDao().tailors().map { CardHolder(it.name, EmployeeCard.Kind.TAILOR, "خیاط", it.code) } +
        db.peopleDao().inspectors().map { CardHolder(it.name, EmployeeCard.Kind.INSPECTOR, "ناظر", it.code) } +
        db.peopleDao().staff().map { CardHolder(it.name, EmployeeCard.Kind.STAFF, it.role, it.id.toString()) }

/** A card tap: checks its holder in, or out when inside; a tap within [EmployeeCard.MIN_GAP_MS] of the last is too soon. */
suspend fun Repo.scanCard(text: String, now: Long = nowMillis()): CardScan {
    val (kind, code) = EmployeeCard.decode(text) ?: return CardScan.NotACard
    val name = cardHolders().firstOrNull { it.kind == kind && it.code == code }?.name ?: return CardScan.Unknown
    val last = db.attendanceDao().latest(name)
    val isIn = last != null && last.checkOut == null
    val lastAt = last?.let { it.checkOut ?: it.checkIn }
    if (lastAt != null && now - lastAt < EmployeeCard.MIN_GAP_MS) return CardScan.TooSoon(name, isIn)
    if (isIn) checkOut(name, now) else checkIn(name, now)
    return CardScan.Recorded(name, !isIn, now)
}

suspend fun Repo.upsertBreak(b: BreakTime) = write {
    if (b.title.isBlank()) throw RequestRefused("عنوانِ استراحت را بنویسید.")
    db.attendanceDao().upsertBreak(b.copy(title = b.title.trim()))
}

suspend fun Repo.deleteBreak(b: BreakTime) = write { db.attendanceDao().deleteBreak(b.id) }

suspend fun Repo.setSalary(staffId: Long, salary: Long) = write {
    if (salary < 0) throw RequestRefused("حقوق نمی‌تواند منفی باشد.")
    db.peopleDao().setSalary(staffId, salary)
    audit("حقوقِ ماهانه", afn(salary))
}

/** Pays [amount] of [employee]'s salary for the month [periodKey] from the cash box [source]. */
suspend fun Repo.paySalary(employee: String, periodKey: String, amount: Long, source: String) = write {
    if (amount <= 0) throw RequestRefused("مبلغ باید بیشتر از صفر باشد.")
    db.peopleDao().insertSalaryPayment(SalaryPayment(employee = employee, periodKey = periodKey, amount = amount))
    post(
        // An expense, not a claim on the employee: no party, or the ledger would show them owing what they were paid.
        LedgerEntry(entryId = 0, account = Accounts.WAGES, debit = amount, refType = "SALARY", refId = periodKey),
        LedgerEntry(entryId = 0, account = boxAccount(source), credit = amount, refType = "SALARY", refId = periodKey),
    )
    audit("پرداختِ حقوق", "$employee — ${afn(amount)}")
}

/** Pays a tailor all their unpaid wages from the cash box [source]; returns the sum. */
suspend fun Repo.settleWages(tailorLabel: String, source: String): Long = write {
    val total = db.peopleDao().unpaidWages(tailorLabel).sumOf { it.amount }
    if (total <= 0) throw RequestRefused("«$tailorLabel» مزدِ پرداخت‌نشده ندارد.")
    val at = nowMillis()
    db.peopleDao().markWagesPaid(tailorLabel, at)
    post(
        LedgerEntry(entryId = 0, account = Accounts.WAGES_PAYABLE, debit = total, partyType = "TAILOR", partyName = tailorLabel,
            refType = "WAGES", at = at),
        LedgerEntry(entryId = 0, account = boxAccount(source), credit = total, refType = "WAGES", at = at),
    )
    audit("تسویهٔ مزد", "$tailorLabel — ${afn(total)}")
    total
}
