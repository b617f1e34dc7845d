/*
 * Carries one role's view of the workshop, plus the board rows, as a JSON-style map between the
 * workshop computer and the phone. `toJson` writes the role, whichever views are present, and one
 * short-keyed map per board row. `parse` reads the same keys back. It rejects a message whose role
 * is not the expected one and keeps only that role's view.
 */
package com.brarirex.lan

import com.brarirex.ui.vm.BoardRow

/**
 * عکس‌فوری‌ای که کارگر/مالک از کارگاه می‌گیرند: نقش، نمای کارگر یا مالک، و تخته.
 */
data class HubSnapshot(
    val role: HubRole,
    val worker: WorkerView? = null,
    val owner: OwnerView? = null,
    val board: List<BoardRow> = emptyList(),
) {
    /**
     * A null worker or owner view is left out of the map, not written as null.
     */
    fun toJson(): Map<String, Any> = buildMap {
        put("role", role.wire)
        worker?.let { put("worker", it.toJson()) }
        owner?.let { put("owner", it.toJson()) }
        put(
            "board",
            board.map {
                mapOf(
                    "tailor" to it.tailor,
                    "order" to it.orderCode,
                    "design" to it.design,
                    "qty" to it.qty,
                    "days" to it.days,
                    "dueIn" to it.dueIn,
                )
            },
        )
    }

    companion object {
        /**
         * نقشِ پیام باید با نقشِ مورد انتظار یکی باشد، وگرنه null؛ فقط نمای همان نقش خوانده می‌شود.
         * تخته حداکثر ۵۰۰ ردیف و متن‌ها کوتاه‌شده.
         */
        fun parse(
            o: Map<String, Any?>,
            expected: HubRole,
        ): HubSnapshot? {
            // If the caller expects OWNER but the message names another role, the result is null,
            // so a reply meant for another role never becomes a snapshot.
            if (HubRole.of(jStr(o, "role")) != expected) return null
            return HubSnapshot(
                role = expected,
                worker =
                    if (expected == HubRole.WORKER) {
                        jObj(o, "worker")?.let { WorkerView.parse(it) }
                    } else {
                        null
                    },
                owner =
                    if (expected == HubRole.OWNER) {
                        jObj(o, "owner")?.let { OwnerView.parse(it) }
                    } else {
                        null
                    },
                board =
                    jObjects(o, "board").take(HubProtocol.SNAPSHOT_BOARD_LINES).map {
                        // Text fields are cut to 80, 40 and 80 characters for tailor, order and
                        // design.
                        BoardRow(
                            cap(jStr(it, "tailor").orEmpty(), 80),
                            cap(jStr(it, "order").orEmpty(), 40),
                            cap(jStr(it, "design").orEmpty(), 80),
                            jInt(it, "qty") ?: 0,
                            jInt(it, "days") ?: 0,
                            jInt(it, "dueIn"),
                        )
                    },
            )
        }
    }
}
