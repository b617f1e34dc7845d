/*
 * Tests the debt follow-up plan two ways. It is called first as a pure function on hand-built
 * accounts, contacts and phones, with a fixed clock. It is then driven through FollowUpViewModel
 * after a real money movement. The plan's today list gives its order and reasons, its total, the
 * phone attached to each debtor, and whether a call has already been made today.
 */
package com.brarirex.ui.vm

import com.brarirex.data.DebtFollowUp
import com.brarirex.data.DebtFollowUp.Account
import com.brarirex.data.DebtFollowUp.Contact
import com.brarirex.data.DebtFollowUp.Outcome
import com.brarirex.data.DebtFollowUp.Reason
import com.brarirex.data.Db
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.moveMoney
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class FollowUpTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)

    @After fun close() = db.close()

    private val day = 86_400_000L

    /** A passed promise comes first, then an old debt; a promise not yet due and a fresh debt wait. */
    @Test fun todaysList() {
        // Day 100 keeps every offset below positive.
        val now = 100 * day
        // Worked reasons: "broke" promised payment by yesterday and has not paid, so it is a
        // broken promise. "old" has owed for 40 days. "waits" is older still, but its promise
        // falls due tomorrow. "fresh" is two days old, and "even" owes nothing.
        val plan = DebtFollowUp.plan(
            accounts = mapOf(
                "old" to Account(500, now - 40 * day), "broke" to Account(300, now - 5 * day),
                "waits" to Account(200, now - 50 * day), "fresh" to Account(100, now - 2 * day), "even" to Account(0, null),
            ),
            contacts = mapOf(
                "broke" to Contact(now - 3 * day, Outcome.PROMISED, now - day, 300),
                "waits" to Contact(now - day, Outcome.PROMISED, now + day, 200),
            ),
            phones = mapOf("old" to "0700"),
            lateInstalments = emptySet(), now = now, dayStart = now - day / 2,
        )
        assertEquals(listOf("broke" to Reason.BROKEN_PROMISE, "old" to Reason.OLD_DEBT), plan.today.map { it.debtor.name to it.reason })
        // 300 from "broke" plus 500 from "old".
        assertEquals(800L, plan.todayTotal)
        // Phones are matched by debtor name, so only "old", second in the list, has one.
        assertEquals("0700", plan.today[1].debtor.phone)
    }

    /** A call that went unanswered puts the debtor on today's list, marked as done for today. */
    @Test fun recordingACall() = runBlocking {
        // A payment of 900 to the customer leaves them listed as a debtor.
        repo.moveMoney("CUSTOMER", "نسرین", 900, isPayment = true, source = "WALLET", note = "")
        val vm = FollowUpViewModel(repo)
        val d = vm.debtors.await { it.isNotEmpty() }.single()
        vm.record(d.name, d.owed, Outcome.NO_ANSWER, 0)
        val item = vm.plan.await { it.today.isNotEmpty() }.today.single()
        assertEquals(Reason.NO_ANSWER, item.reason)
        assertEquals(true, item.contactedToday)
    }
}
