/*
 * Turns a hub command and its outbox wire payload into a repository change and returns an ack
 * status paired with a message. Approve and reject act on a sync request by id, and a debt
 * follow-up records an outcome for a named customer. A null or unhandled command is rejected, and
 * a LicenceRefused thrown in any branch becomes a rejection instead of escaping.
 */
package com.brarirex.data.repo

import com.brarirex.data.DebtFollowUp
import com.brarirex.data.entities.RequestTime
import com.brarirex.lan.AckStatus
import com.brarirex.lan.HubCommand
import com.brarirex.lan.OutboxWire
import com.brarirex.lan.jInt
import com.brarirex.lan.jLong
import com.brarirex.lan.jStr
import com.brarirex.licence.LicenceRefused
import kotlinx.coroutines.flow.first

suspend fun Repo.applyOwnerCommandResult(cmd: HubCommand?, wire: OutboxWire, now: Long): Pair<AckStatus, String> {
    return try {
        when (cmd) {
            HubCommand.APPROVE_REQUEST -> {
                val id = wire.payload.jLong("requestId") ?: 0L
                val time = RequestTime.of(wire.payload.jStr("time"))
                val err = approveRequest(id, "از گوشیِ صاحبِ کار", time)
                // approveRequest signals success by returning null, and any text it returns is
                // sent back as the rejection message.
                if (err == null) AckStatus.APPLIED to "تأیید و ثبت شد." else AckStatus.REJECTED to err
            }
            HubCommand.REJECT_REQUEST -> {
                val id = wire.payload.jLong("requestId") ?: 0L
                val r = db.syncRequestDao().getById(id) ?: return AckStatus.REJECTED to "درخواست پیدا نشد."
                // Only PENDING requests are rejected, so a repeated reject returns REJECTED
                // instead of changing an already handled request.
                if (r.status != "PENDING") return AckStatus.REJECTED to "این درخواست قبلاً رسیدگی شده."
                val note = wire.payload.jStr("note").orEmpty().take(200)
                rejectRequest(id, note); AckStatus.APPLIED to "رد شد."
            }
            HubCommand.DEBT_FOLLOW_UP -> {
                val name = wire.payload.jStr("customer").orEmpty().trim()
                val outcome = DebtFollowUp.Outcome.of(wire.payload.jStr("outcome").orEmpty())
                // Days are clamped to 0..60, so untilDays 3 gives a due time of now + 259,200,000
                // ms, while 0 passes 0L as no due time.
                val days = (wire.payload.jInt("untilDays") ?: 0).coerceIn(0, 60)
                if (name.isNotEmpty() && outcome != null) {
                    // Record the customer's current debt along with the follow-up.
                    val owed = observeCustomerAccounts().first()[name]?.owed?.coerceAtLeast(0L) ?: 0L
                    recordDebtFollowUp(name, outcome, if (days > 0) now + days * 86_400_000L else 0L, owed)
                    AckStatus.APPLIED to "پیگیری ثبت شد."
                } else AckStatus.REJECTED to "نامِ مشتری یا نتیجه\u0654 پیگیری نیست."
            }
            else -> AckStatus.REJECTED to "این فرمان از گوشی پذیرفته نیست."
        }
    } catch (e: LicenceRefused) {
        // The exception's own message is used when present, and the fixed text is only the
        // fallback.
        AckStatus.REJECTED to (e.message
            ?: "دستگاهِ اصلیِ کارگاه فقط\u200cخواندنی است و درخواستِ تازه نمی\u200cپذیرد. کارفرما باید روی دستگاهِ اصلی از تنظیمات ← لایسنس کلید را وارد کند.")
    }
}
