/*
 * Maps one debt-list line to a map and back, with contactedToday stored under the key "done".
 */
package com.brarirex.lan

/** One customer's line in a debt list, with the phone number to reach them. */
data class DebtLine(val customer: String, val phone: String, val amount: Long, val reason: String, val contactedToday: Boolean) {
    fun toJson(): Map<String, Any?> = mapOf(
        "customer" to customer, "phone" to phone, "amount" to amount, "reason" to reason, "done" to contactedToday,
    )

    companion object {
        fun parse(o: Map<String, Any?>): DebtLine? {
            // A missing customer makes parse return null; other missing fields become empty, zero
            // or false, and strings are capped in length.
            return DebtLine(
                customer = o.jStr("customer")?.cap(80) ?: return null,
                phone = o.jStr("phone").orEmpty().cap(24),
                amount = o.jLong("amount") ?: 0L,
                reason = o.jStr("reason").orEmpty().cap(60),
                contactedToday = o.jBool("done") == true,
            )
        }
    }
}
