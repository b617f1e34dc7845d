package com.brarirex.lan

import com.brarirex.data.Db
import com.brarirex.data.OrderPipeline
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.entities.clockSuspect
import com.brarirex.data.repo.Repo
import com.brarirex.ui.format.bareWorkerName
import com.brarirex.ui.vm.BoardRow
import com.brarirex.ui.vm.debtPlanFlow
import com.brarirex.util.withTime
import kotlinx.coroutines.flow.first

/**
 * The data each hub surface paints, assembled from the local Room database.
 */
object HubViews {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private const val DAY = 86_400_000L

    /** Order statuses that count as still in work. */
    private val OPEN = setOf("IN_STOCK", "CUTTING", "CUT_DONE", "SEWING", "REVIEW")

    /** The wall's board: the tailors who are Sent, how long, and due when. */
    suspend fun board(db: Db, now: Long): List<BoardRow> {
        val sent = db.sewingAssignmentDao().observeInProgress().first()
        // If two orders share a code, associateBy keeps the last one. An assignment whose order is
        // missing still shows, with an empty title.
        val byCode = db.orderDao().observeAll().first().associateBy { it.orderCode }
        return sent.map { a ->
            val order = byCode[a.orderCode]
            // A missing order or a due date of 0 means no due date, so dueIn becomes null.
            // Integer division truncates toward zero, so 12 hours overdue shows 0 and 36 hours
            // overdue shows -1.
            val due = order?.dueDate ?: 0L
            BoardRow(
                tailor = a.tailorLabel.trim(),
                orderCode = a.orderCode,
                design = order?.designTitle ?: "",
                qty = a.qty,
                // Whole days since the work was sent, clamped to 0 so a clock set behind
                // cannot paint negative days.
                days = ((now - a.createdAt) / DAY).toInt().coerceAtLeast(0),
                dueIn = if (due > 0L) ((due - now) / DAY).toInt() else null,
            )
        }
    }

    /** The in-progress board, capped, as embedded in every device's snapshot. */
    private suspend fun Db.sent(now: Long): List<BoardRow> = board(this, now).take(HubProtocol.SNAPSHOT_BOARD_LINES)

    /**
     * One device's slice, or null when the device's role is not known.
     */
    suspend fun snapshot(db: Db, repo: Repo, device: LanDevice, now: Long): HubSnapshot? {
        // An unknown role returns null before any database read.
        val role = HubRole.of(device.role) ?: return null
        return when (role) {
            HubRole.WORKER -> HubSnapshot(role, worker = worker(db, repo, device.personLabel), board = db.sent(now))
            HubRole.OWNER -> HubSnapshot(role, owner = owner(db, repo, now), board = db.sent(now))
            HubRole.WALL -> HubSnapshot(role, board = db.sent(now))
        }
    }

    /** One Action Request as the hub paints it; a decided request shows its decision note,
     *  falling back to the original note when that is blank. */
    fun requestLine(r: SyncRequest) = RequestLine(
        id = r.id, clientKey = r.clientKey ?: "", type = r.type, summary = r.summary,
        worker = r.worker, device = r.deviceName, status = r.status,
        note = if (r.status == "PENDING") r.note
            else r.decidedNote.ifBlank { r.note },
        receivedAt = r.receivedAt ?: r.createdAt, pressedAt = r.clientAt,
        clockSuspect = clockSuspect(r))

    /** The worker's own numbers — read for THEIR name, so nothing here can belong to
     *  another person. */
    private suspend fun worker(db: Db, repo: Repo, person: String): WorkerView {
        val me = person.trim()
        val mine = db.sewingAssignmentDao().observeAll().first()
            .filter { it.tailorLabel.trim() == me && me.isNotEmpty() }
        val designs = repo.observeDesignCodeByOrder().first()
        return WorkerView(
            person = me,
            inHand = mine.filter { it.status != "DONE" }.map {
                // An order with no design code shows an empty string rather than being dropped.
                WorkLine(
                    id = it.id,
                    orderCode = it.orderCode,
                    designCode = designs[it.orderCode].orEmpty(),
                    qty = it.qty,
                    unitWage = it.unitWage,
                    createdAt = it.createdAt,
                )
            },
            doneTotal = mine.count { it.status == "DONE" },
            // THEIR requests, read back by their name.
            requests = if (me.isEmpty()) emptyList()
                else db.syncRequestDao().recentFor(me, 30).map { requestLine(it) },
            // THEIR open shift, matched by the bare worker name; no name or no open row →
            // "not checked in".
            insideSince = me.bareWorkerName().takeIf { it.isNotEmpty() }
                ?.let { db.attendanceDao().findOpen(it)?.checkIn },
        )
    }

    /** Where one order stands, in words a person sees on their phone. */
    private fun stage(o: Order): String =
        if (o.status == "STORED") "آمادهٔ تحویل"
        else OrderPipeline.STAGES.getOrNull(OrderPipeline.indexOf(o.status))?.label ?: o.status

    private fun line(o: Order) =
        OrderLine(o.orderCode, o.customerName, stage(o), o.dueDate, o.createdAt)

    /** The owner's view of the shop. */
    private suspend fun owner(db: Db, repo: Repo, now: Long): OwnerView {
        // Today runs from midnight of `now` for one day.
        val dayStart = withTime(now, 0, 0)
        val dayEnd = dayStart + DAY
        val orders = db.orderDao().observeAll().first()
        val inWork = orders.filter { it.status in OPEN }
        // The ranges are half-open, so an order due exactly at the next midnight counts for
        // tomorrow.
        val dueToday = inWork.filter { it.dueDate in dayStart until dayEnd }
        // The lower bound 1 skips orders without a due date (0); anything due before
        // today's midnight is overdue.
        val overdue = inWork.filter { it.dueDate in 1 until dayStart }.sortedBy { it.dueDate }
        val createdToday = orders.filter { it.createdAt in dayStart until dayEnd }
        // Anyone with an open attendance row among the recent rows counts as inside. distinct
        // collapses a person who has several open rows.
        val inside = db.attendanceDao().observeRecent().first()
            .filter { it.checkOut == null }.map { it.employee }.distinct()
        val debts = debtPlanFlow(repo).first()
        val pending = db.syncRequestDao().observePending().first()
        // The lists are capped to keep a snapshot bounded, but openCount uses the full inWork
        // size, so the count stays true when the list is cut.
        return OwnerView(
            pending = pending.take(HubProtocol.SNAPSHOT_PENDING_LINES).map(::requestLine),
            dueToday = dueToday.take(HubProtocol.SNAPSHOT_ORDER_LINES).map(::line),
            overdue = overdue.take(HubProtocol.SNAPSHOT_ORDER_LINES).map(::line),
            createdToday = createdToday.take(HubProtocol.SNAPSHOT_ORDER_LINES).map(::line),
            // Soonest due first (no due date last), then oldest created.
            openOrders = inWork
                .sortedWith(compareBy({ it.dueDate.takeIf { d -> d > 0 } ?: Long.MAX_VALUE }, { it.createdAt }))
                .take(100).map(::line),
            openCount = inWork.size,
            readyCount = orders.count { it.status == "STORED" },
            insideNow = inside,
            debtToday = debts.today.take(HubProtocol.SNAPSHOT_DEBT_LINES).map {
                DebtLine(it.debtor.name, it.debtor.phone, it.debtor.amount,
                    it.reason.label, it.contactedToday)
            },
        )
    }

    /** Cursor of one snapshot: the first 16 bytes of the SHA-256 of its JSON, so it
     *  changes only when the content changes. */
    fun cursorOf(snapshot: HubSnapshot): String {
        val bytes = LanPrims.sha256(LanJson.write(snapshot.toJson()).encodeToByteArray())
        // Only the first 16 of the 32 digest bytes are kept, which shortens the cursor.
        return LanCrypto.b64(bytes.copyOf(16))
    }
}
