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

    /** A debt older than this many days is worth a call. */
    const val OLD_DEBT_DAYS = 30

    private const val DAY = 24L * 60 * 60 * 1000

    /** Why a debtor is on today's list, most pressing first. */
    enum class Reason(val label: String) {
        BROKEN_PROMISE("قولِ پرداخت گذشته"),
        LATE_INSTALLMENT("قسطِ عقب‌افتاده"),
        OLD_DEBT("طلبِ کهنه"),
        NO_ANSWER("بارِ پیش جواب نداد"),
    }

    data class Debtor(val name: String, val phone: String, val amount: Long)

    data class Item(val debtor: Debtor, val reason: Reason, val contactedToday: Boolean)

    /** Who to chase today; [todayTotal] is what they owe together. */
    data class Plan(val today: List<Item>) {
        val todayTotal: Long get() = today.sumOf { it.debtor.amount }
    }

    /**
     * Today's list: customers who owe and have a reason to be called — a promise whose date has
     * passed, a late instalment ([lateInstalments] holds their names), a debt older than
     * [OLD_DEBT_DAYS], or no answer last time. A promise not yet due keeps its customer off the list.
     * [dayStart] is the start of today; a contact since then marks the debtor as done for today.
     */
    fun plan(
        accounts: Map<String, Account>,
        contacts: Map<String, Contact>,
        phones: Map<String, String>,
        lateInstalments: Set<String>,
        now: Long,
        dayStart: Long,
    ): Plan = Plan(
        accounts.filterValues { it.owed > 0 }.mapNotNull { (name, acc) ->
            val c = contacts[name]
            val reason = when {
                c?.outcome == Outcome.PROMISED && c.until > now -> return@mapNotNull null
                c?.outcome == Outcome.PROMISED && c.until > 0 -> Reason.BROKEN_PROMISE
                name in lateInstalments -> Reason.LATE_INSTALLMENT
                acc.oldestUnpaid != null && now - acc.oldestUnpaid >= OLD_DEBT_DAYS * DAY -> Reason.OLD_DEBT
                c?.outcome == Outcome.NO_ANSWER -> Reason.NO_ANSWER
                else -> return@mapNotNull null
            }
            Item(Debtor(name, phones[name].orEmpty(), acc.owed), reason, c != null && c.at >= dayStart)
        }.sortedWith(compareBy({ it.reason.ordinal }, { -it.debtor.amount })),
    )
}
