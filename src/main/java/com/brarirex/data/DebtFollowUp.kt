package com.brarirex.data

/** Chasing customers' debts: balances, the oldest unpaid charge, and recorded contacts. */
object DebtFollowUp {
    /** What a customer owes now (negative = in credit) and since when the oldest unpaid charge stands. */
    data class Account(val owed: Long, val oldestUnpaid: Long?)

    /** One ledger movement of a customer. */
    data class Move(val at: Long, val debit: Long, val credit: Long)

    /**
     * Payments settle the oldest charges first; the time of the first charge not fully paid, or
     * null when nothing is owed. Charges 100 at t1 and 50 at t2 with 120 paid give t2.
     */
    fun oldestUnpaidAt(moves: List<Move>): Long? {
        var paid = moves.sumOf { it.credit }
        for (m in moves.filter { it.debit > 0 }.sortedBy { it.at }) {
            if (paid < m.debit) return m.at
            paid -= m.debit
        }
        return null
    }

    /** How a contact went; the owner's phone sends the name. */
    enum class Outcome {
        PROMISED, NO_ANSWER, PAID, REFUSED;

        companion object {
            fun of(s: String): Outcome? = entries.firstOrNull { it.name == s }
        }
    }

    /** One contact: [until] is the promised date (0 = none), [owedThen] the debt at the time. */
    data class Contact(val at: Long, val outcome: Outcome, val until: Long, val owedThen: Long)

    /** The event payload of a contact; its time is the event's own. */
    fun encode(c: Contact): String = "${c.outcome.name}|${c.until}|${c.owedThen}"

    /** Null when [payload] is not an encoded contact. */
    fun decode(payload: String, at: Long): Contact? {
        val p = payload.split('|')
        if (p.size != 3) return null
        val outcome = Outcome.of(p[0]) ?: return null
        val until = p[1].toLongOrNull() ?: return null
        val owed = p[2].toLongOrNull() ?: return null
        return Contact(at, outcome, until, owed)
    }

    /** Why a debtor is on today's list, most pressing first. */
    enum class Reason(val label: String) {
        BROKEN_PROMISE("قولِ پرداخت گذشته"),
        LATE_INSTALLMENT("قسطِ عقب\u200cافتاده"),
        OLD_DEBT("طلبِ کهنه"),
    }

    data class Debtor(val name: String, val phone: String, val amount: Long)

    /** One debtor to chase today. */
    data class Call(val debtor: Debtor, val reason: Reason, val contactedToday: Boolean)

    data class Plan(val today: List<Call>) {
        val todayTotal: Long get() = today.sumOf { it.debtor.amount }
    }

    /** A debt unpaid this many days is chased. */
    const val OLD_DAYS = 30

    /** An old debt is chased again this many days after the last contact. */
    const val RECALL_DAYS = 7

    private const val DAY = 24L * 60 * 60 * 1000

    /**
     * Today's list: customers who owe, because a promised date has passed, an instalment is late
     * ([late] names them), or the debt is [OLD_DAYS] old and nobody called in [RECALL_DAYS] days.
     * A promise not yet due keeps a debtor off the list; one called today stays on it, marked.
     */
    fun plan(
        accounts: Map<String, Account>,
        contacts: Map<String, Contact>,
        phones: Map<String, String>,
        late: Set<String>,
        dayStart: Long,
        now: Long,
    ): Plan = Plan(
        accounts.filter { it.value.owed > 0 }.mapNotNull { (name, a) ->
            val c = contacts[name]
            val today = c != null && c.at >= dayStart
            val promised = c?.outcome == Outcome.PROMISED && c.until > 0
            val reason = when {
                promised && c!!.until < dayStart -> Reason.BROKEN_PROMISE
                name in late -> Reason.LATE_INSTALLMENT
                promised && !today -> null
                (a.oldestUnpaid ?: now) <= now - OLD_DAYS * DAY && (c == null || today || c.at <= now - RECALL_DAYS * DAY) -> Reason.OLD_DEBT
                else -> null
            }
            reason?.let { Call(Debtor(name, phones[name].orEmpty(), a.owed), it, today) }
        }.sortedWith(compareBy<Call> { it.reason }.thenByDescending { it.debtor.amount }),
    )
}
