package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.EmployeeCard
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.BreakTime
import com.brarirex.data.entities.Staff
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.entities.TailorWage
import com.brarirex.data.entities.clockSuspect
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.checkIn
import com.brarirex.data.repo.observePartyBalances
import com.brarirex.platform.DesktopReminders
import com.brarirex.prefs.Settings
import com.brarirex.work.ReminderPlan
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.file.Files
import java.time.LocalDate
import java.time.ZoneId

class PeopleTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)

    @After fun close() = db.close()

    /** Checked in, a second check-in by hand refused, out by card, then an edited exit. */
    @Test fun attendanceInOutCardAndEdit() = runBlocking<Unit> {
        val id = db.peopleDao().insertStaff(Staff(name = "احمد"))
        val vm = AttendanceViewModel(repo)
        vm.employees.await { it.any { e -> e.name == "احمد" && !e.isIn } }
        // The first check-in through the Repo: the view model's own clears the message when it returns, which could land after the refusal.
        repo.checkIn("احمد")
        vm.employees.await { it.single().isIn }
        vm.checkIn("احمد")
        assertNotNull(vm.message.await { it != null })
        val open = db.attendanceDao().findOpen("احمد")!!
        db.attendanceDao().update(open.copy(checkIn = open.checkIn - 3_600_000))
        vm.scan(EmployeeCard.encode(EmployeeCard.Kind.STAFF, id.toString()))
        val r = vm.records.await { it.singleOrNull()?.checkOut != null }.single()
        vm.scan("سلام")
        assertEquals("این کد کارتِ حضور نیست.", vm.message.await { it == "این کد کارتِ حضور نیست." })
        vm.update(r.copy(checkOut = r.checkIn - 1))
        assertEquals("زمانِ خروج پیش از ورود است.", vm.message.await { it?.contains("پیش") == true })
        vm.update(r.copy(checkOut = r.checkIn + 7_200_000))
        vm.records.await { it.single().checkOut == r.checkIn + 7_200_000 }
    }

    /** A salary paid by days worked and a tailor's wages settled, each posted to the ledger. */
    @Test fun payrollPayAndSettle() = runBlocking<Unit> {
        db.peopleDao().insertStaff(Staff(name = "کریم", monthlySalary = 26_000))
        db.attendanceDao().insert(AttendanceRecord(employee = "کریم", checkIn = System.currentTimeMillis() - 60_000, checkOut = System.currentTimeMillis()))
        db.sewingAssignmentDao().insertWage(TailorWage(tailorLabel = "[1] نبی", amount = 700))
        val vm = PayrollViewModel(repo, Settings(Files.createTempDirectory("pay").toFile()))
        val row = vm.rows.await { it.singleOrNull()?.work?.daysWorked == 1 }.single()
        assertEquals(1_000, row.earned)
        vm.pay(row, row.remaining, "WALLET")
        assertEquals(0, vm.rows.await { it.single().paid == 1_000L }.single().remaining)
        vm.unpaidWages.await { it.isNotEmpty() }
        vm.settle("[1] نبی", "BANK")
        vm.unpaidWages.await { it.isEmpty() }
        assertEquals(-1_000L, repo.observeWalletBalance().first())
        assertEquals(-700L, repo.observeBankBalance().first())
        val lines = db.ledgerDao().observeAll().first()
        assertEquals(1_000L, lines.filter { it.account == Accounts.WAGES }.sumOf { it.debit })
        assertEquals(700L, lines.filter { it.account == Accounts.WAGES_PAYABLE }.sumOf { it.debit })
        // A paid salary is no claim on the employee: the stale-receivable alert must not pick them up.
        assertTrue(repo.observePartyBalances().first().none { it.type == "STAFF" })
    }

    /** A break set now is shown once by the desktop reminders; then a shift near its end. */
    @Test fun breakAndShiftReminders() = runBlocking<Unit> {
        val shown = mutableListOf<String>()
        val reminders = DesktopReminders(repo) { title, _ -> shown += title }
        val vm = BreakTimeViewModel(repo)
        val noon = LocalDate.now().atTime(12, 3).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        vm.upsert(BreakTime(title = "ناهار", hour = 12, minute = 0))
        vm.breaks.await { it.isNotEmpty() }
        reminders.check(noon)
        reminders.check(noon)
        assertEquals(listOf("ناهار"), shown)
        repo.checkIn("علی", noon - 8 * 3_600_000L + 5 * 60_000L)
        reminders.check(noon)
        assertEquals(listOf("ناهار", "پایانِ شیفت"), shown)
    }

    /** The shift rules the code holds: a row left open past the give-up time is not nagged; a press time far from receipt is suspect. */
    @Test fun shiftRules() {
        val h = 3_600_000L
        val open = AttendanceRecord(employee = "x", checkIn = 0)
        assertEquals(1, ReminderPlan.shifts(listOf(open), 8 * h, emptySet()).size)
        assertTrue(ReminderPlan.shifts(listOf(open), 12 * h, emptySet()).isEmpty())
        assertTrue(ReminderPlan.shifts(listOf(open.copy(checkOut = 8 * h)), 8 * h, emptySet()).isEmpty())
        val at = 1_700_000_000_000L
        val req = SyncRequest(deviceName = "", worker = "x", type = "ATTENDANCE_IN", summary = "", createdAt = at, receivedAt = at, clientAt = at - 13 * h)
        assertTrue(clockSuspect(req))
        assertFalse(clockSuspect(req.copy(clientAt = at - h)))
        assertTrue(clockSuspect(req.copy(clientAt = null)))
    }
}
