package com.brarirex.data

import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.MINUTE_MS

/**
 * Looks at a money entry before it is recorded and warns about the usual slips: an extra zero,
 * more than the box holds, more than is owed, or the same entry twice.
 */
object EntryGuard {

    /** An amount this many times the payee's usual one looks like an extra zero. */
    const val UNUSUAL_FACTOR = 10

    /** The same payee and amount within this many minutes looks like a double entry. */
    const val DUPLICATE_MINUTES = 10

    enum class Kind { AMOUNT_UNUSUAL, OVER_BALANCE, OVERPAY, DUPLICATE }

    /** [suggestedAmount]: an amount the user may switch to instead. */
    data class Warning(val kind: Kind, val title: String, val detail: String, val suggestedAmount: Long? = null)

    /**
     * [history]: earlier amounts to this payee; [boxBalance]: what the chosen box holds;
     * [owed]: what the shop owes the payee; [recent]: (at, amount) of this payee's latest entries.
     * A null input skips its check; the box and debt checks are for payments only.
     */
    fun check(
        amount: Long,
        isPayment: Boolean,
        history: List<Long>,
        boxBalance: Long?,
        owed: Long?,
        recent: List<Pair<Long, Long>>,
        now: Long,
    ): List<Warning> = buildList {
        val usual = PriceAdvisor.median(history.filter { it > 0 })
        if (usual != null && amount >= usual * UNUSUAL_FACTOR) add(
            Warning(
                Kind.AMOUNT_UNUSUAL,
                "مبلغ غیرعادی است",
                "این مبلغ ${fa(amount / usual)} برابرِ مبلغِ معمولِ این طرف (${afn(usual)}) است؛ شاید یک صفر اضافه خورده.",
                amount / 10,
            ),
        )
        if (isPayment && boxBalance != null && amount > boxBalance) add(
            Warning(
                Kind.OVER_BALANCE,
                "بیشتر از موجودیِ صندوق",
                "در صندوقِ انتخاب‌شده فقط ${afn(boxBalance)} هست.",
            ),
        )
        if (isPayment && owed != null && amount > owed) add(
            Warning(
                Kind.OVERPAY,
                "بیشتر از بدهیِ ما به این طرف",
                "به این طرف فقط ${afn(owed.coerceAtLeast(0))} بدهکاریم.",
                owed.takeIf { it > 0 },
            ),
        )
        recent.filter { (at, amt) -> amt == amount && at <= now && now - at < DUPLICATE_MINUTES * MINUTE_MS }
            .maxByOrNull { it.first }
            ?.let { (at, _) ->
                add(
                    Warning(
                        Kind.DUPLICATE,
                        "شاید تکراری باشد",
                        "همین مبلغ برای همین طرف ${fa((now - at) / MINUTE_MS)} دقیقه پیش ثبت شده.",
                    ),
                )
            }
    }
}
