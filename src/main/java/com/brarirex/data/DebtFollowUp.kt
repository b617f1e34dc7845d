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
}
