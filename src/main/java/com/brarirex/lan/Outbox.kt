package com.brarirex.lan

/**
 * The reliable-delivery queue for changes owed to the paired branch. Every
 * change is appended here and flushed until the branch acknowledges it.
 *
 * The rules:
 *  - **Delivery-ACK-only.** A message leaves PENDING only when the branch
 *    answers with an ack echoing its key: `APPLIED` or `DUPLICATE` make it
 *    SENT, `REJECTED` makes it REJECTED. Otherwise its attempt count climbs
 *    and it is retried on a capped backoff.
 *  - **One entry per key.** [add] ignores an item whose key is already queued.
 *  - **One pairing, one ledger.** If pairing changes while an item is still
 *    waiting and it belongs to a different person, it is ORPHANED instead of
 *    being re-routed.
 *  - **Pure.** Every function maps (items + clock) to the next items.
 */
object Outbox {

    /** State machine:
     *  PENDING ——ack applied/duplicate([acked])→ SENT.
     *  PENDING ——ack rejected([acked])→ REJECTED.
     *  PENDING ——older than [EXPIRE_MS]([expire])→ EXPIRED.
     *  PENDING ——paired to a different person([rebind])→ ORPHANED.
     *  Only PENDING items are sent ([failed] bumps attempts on a failure);
     *  settled items are removed by [clearDone] or trimmed beyond [KEEP_DONE].
     *
     *  No I/O happens here. */

    const val MAX_PENDING = 500   // bounds a pathological backlog
    const val EXPIRE_MS = 7L * 24 * 60 * 60 * 1000       // 604_800_000
    const val KEEP_DONE = 50      // settled items kept

    /**
     * Capped backoff by attempt number: 5s, 15s, 30s, 1 min, 2 min, then every
     * 5 minutes.
     */
    private val BACKOFF_MS = longArrayOf(5_000, 15_000, 30_000, 60_000, 2 * 60_000, 5 * 60_000)

    fun backoff(attempts: Int): Long {
        // Attempt n uses entry n-1, clamped. For example, 1 gives 5s, 3 gives 30s, and 6 or more
        // gives 5 min. An attempt count of 0 or below also gives 5s.
        return BACKOFF_MS[(attempts - 1).coerceIn(0, BACKOFF_MS.size - 1)]
    }

    const val EXPIRED_REASON = "فرستاده نشد — کهنه شد (بیش از هفت روز به کامپیوترِ کارگاه نرسید)."
    const val ORPHANED_REASON = "فرستاده نشد — این گوشی دوباره جفت شد و حالا به نامِ کسِ دیگری است."
    const val FULL_REASON = "صفِ ارسال پر است؛ اول به کامپیوترِ کارگاه وصل شوید."

    /**
     * Enqueue a change — at most once per key, honouring [MAX_PENDING].
     * @return the queue to store and a human reason when the queue was full
     *         and the item was not added.
     */
    fun add(items: List<OutboxItem>, item: OutboxItem): Pair<List<OutboxItem>, String?> {
        if (items.any { it.key == item.key }) return items to null
        // The duplicate check runs first, so re-adding a queued key reports no reason even when
        // the queue is full. Only PENDING items count toward the cap; settled ones never block an
        // add.
        if (pendingCount(items) >= MAX_PENDING) return items to FULL_REASON
        // Trimming here keeps settled history bounded as new items arrive.
        return trim(items + item) to null
    }

    fun pendingCount(items: List<OutboxItem>) = items.count { it.state == OutboxState.PENDING }

    /**
     * PENDING items whose retry time has come, oldest first, at most [max].
     */
    fun due(items: List<OutboxItem>, now: Long, max: Int = HubProtocol.MAX_OUTBOX_PER_SYNC): List<OutboxItem> {
        // Ties on createdAt are broken by key, so the batch order is stable between flushes.
        return items
            .filter { it.state == OutboxState.PENDING && it.nextTryAt <= now }
            .sortedWith(compareBy({ it.createdAt }, { it.key }))
            .take(max)
    }

    /** PENDING items older than [EXPIRE_MS] become EXPIRED and are no longer
     *  retried. */
    fun expire(items: List<OutboxItem>, now: Long): List<OutboxItem> =
        items.map {
            // The comparison is strict: an item exactly EXPIRE_MS old is still PENDING.
            if (it.state == OutboxState.PENDING && now - it.createdAt > EXPIRE_MS)
                it.copy(state = OutboxState.EXPIRED, reason = EXPIRED_REASON, doneAt = now)
            else it
        }

    /** Bump the attempt count for PENDING [keys] that didn't reach the branch,
     *  and push their retry out per the backoff. */
    fun failed(items: List<OutboxItem>, keys: Collection<String>, now: Long): List<OutboxItem> =
        items.map {
            if (it.state == OutboxState.PENDING && it.key in keys) {
                val a = it.attempts + 1
                // For example, the first failure gives attempts 1 and a retry 5s from now. The
                // sixth and later failures wait 5 min.
                it.copy(attempts = a, nextTryAt = now + backoff(a))
            } else it
        }

    /** Apply the branch's acks to PENDING items. `REJECTED` → REJECTED, any
     *  other status → SENT; both keep the ack's status and reason, and [now]
     *  stamps when the item settled. The result is then bounded ([trim]).
     */
    fun acked(items: List<OutboxItem>, acks: List<Ack>, now: Long): List<OutboxItem> {
        // If one key has several acks, the last one in the list wins.
        val byKey = acks.associateBy { it.key }
        return trim(items.map { item ->
            val ack = byKey[item.key] ?: return@map item
            // Acks for items already settled are ignored, so a late or repeated ack never
            // overwrites a final state.
            if (item.state != OutboxState.PENDING) return@map item
            // Any status other than REJECTED settles as SENT, including ones [label] shows as
            // awaiting confirmation.
            if (ack.status == AckStatus.REJECTED)
                item.copy(state = OutboxState.REJECTED, ack = ack.status, reason = ack.reason, doneAt = now)
            else item.copy(state = OutboxState.SENT, ack = ack.status, reason = ack.reason, doneAt = now)
        })
    }

    /** Make every PENDING item due now, so the next flush does not wait for
     *  the backoff. */
    fun retryNow(items: List<OutboxItem>, now: Long): List<OutboxItem> =
        items.map {
            // Due times only move earlier; items already due keep their nextTryAt.
            if (it.state == OutboxState.PENDING && it.nextTryAt > now) it.copy(nextTryAt = now) else it
        }

    /**
     * After (re)pairing with [deviceId]: re-point PENDING items for the **same**
     * [person] at it, and ORPHAN PENDING items addressed to a different person.
     */
    fun rebind(items: List<OutboxItem>, deviceId: String, person: String, now: Long): List<OutboxItem> =
        items.map { item ->
            if (item.state != OutboxState.PENDING) return@map item
            // Names are compared trimmed, so surrounding whitespace alone never orphans an item.
            if (item.person.trim() == person.trim()) item.copy(deviceId = deviceId)
            else item.copy(state = OutboxState.ORPHANED, reason = ORPHANED_REASON, doneAt = now)
        }

    /** Drop every item that has left PENDING. */
    fun clearDone(items: List<OutboxItem>): List<OutboxItem> = items.filter { it.state == OutboxState.PENDING }

    /** Bound the settled backlog: keep every PENDING item, and only the most
     *  recent [KEEP_DONE] settled items (by [OutboxItem.doneAt], else createdAt). */
    fun trim(items: List<OutboxItem>): List<OutboxItem> {
        val done = items.filter { it.state != OutboxState.PENDING }
        if (done.size <= KEEP_DONE) return items
        // A settled item without doneAt ranks by createdAt.
        val keep = done.sortedByDescending { it.doneAt ?: it.createdAt }.take(KEEP_DONE).map { it.key }.toSet()
        // The original order is kept; only settled items outside the newest KEEP_DONE are dropped.
        return items.filter { it.state == OutboxState.PENDING || it.key in keep }
    }

    // -------------------------------------------------------------------------
    // Persistence boundary.
    // -------------------------------------------------------------------------

    fun encode(items: List<OutboxItem>): String =
        LanJson.write(items.map { it.toJson() })

    /** `null` when the stored JSON exists but cannot be trusted. */
    fun decode(text: String): List<OutboxItem>? {
        // Blank storage means an empty queue, not untrusted data.
        if (text.isBlank()) return emptyList()
        val arr = runCatching { LanJson.parse(text) }.getOrNull() as? List<*> ?: return null
        val out = mutableListOf<OutboxItem>()
        // One unreadable entry rejects the whole list instead of silently dropping that item.
        for (v in arr) out += OutboxItem.parse(LanJson.asObject(v) ?: return null) ?: return null
        return out
    }

    /** Operator-facing state text. */
    fun label(item: OutboxItem): String = when (item.state) {
        OutboxState.PENDING -> "در صفِ ارسال"
        OutboxState.SENT -> when (item.ack) {
            AckStatus.APPLIED -> "انجام شد"
            AckStatus.DUPLICATE -> "رسیده بود"
            else -> "رسید — منتظرِ تأییدِ کارفرما"
        }
        OutboxState.REJECTED -> "رد شد: ${item.reason}"
        OutboxState.EXPIRED, OutboxState.ORPHANED -> item.reason
    }
}
