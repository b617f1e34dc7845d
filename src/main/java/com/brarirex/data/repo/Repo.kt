package com.brarirex.data.repo

import com.brarirex.data.DebtFollowUp
import com.brarirex.data.Db
import com.brarirex.data.RoomTx
import com.brarirex.data.Tx
import com.brarirex.data.dao.AccountBalance
import com.brarirex.data.dao.NamedMeasurement
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.AuditLog
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.DomainEvent
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.Inspector
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.entities.LanHubRow
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.Party
import com.brarirex.data.entities.QcRecord
import com.brarirex.data.entities.RequestTime
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.entities.SizeItem
import com.brarirex.data.entities.Staff
import com.brarirex.data.entities.StockMovement
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.entities.Tailor
import com.brarirex.data.entities.WorkCost
import com.brarirex.data.entities.clockSuspect
import com.brarirex.data.entities.requestWorkerLabel
import com.brarirex.data.entities.syncRequestLabel
import com.brarirex.lan.HubRole
import com.brarirex.data.entities.LanCommand
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.Transaction
import kotlin.math.abs
import com.brarirex.data.entities.TailorWage
import com.brarirex.lan.Ack
import com.brarirex.lan.AckStatus
import com.brarirex.lan.AttendanceClock
import com.brarirex.lan.HubCommand
import com.brarirex.lan.HubProtocol
import com.brarirex.lan.LanJson
import com.brarirex.lan.OutboxWire
import com.brarirex.lan.jInt
import com.brarirex.lan.jLong
import com.brarirex.lan.jStr
import com.brarirex.ui.format.fa
import com.brarirex.licence.LicenceGate
import com.brarirex.licence.LicenceRefused
import com.brarirex.ui.format.bareWorkerName
import com.brarirex.util.NameMatch
import com.brarirex.util.nowMillis
import com.brarirex.util.randomUuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The one door to the ledger. Reads are flows that re-emit on every change; writes check the
 * licence first, run as one transaction, refuse broken rules with [RequestRefused] and leave an
 * audit row.
 */
class Repo(val db: Db, private val tx: Tx = RoomTx(db)) {
    /** Event type of a debt follow-up contact (aggregate: the customer's name). */
    val eventDebtFollowUp = "DEBT_FOLLOW_UP"

    /** Event type of "the customer was told the order is ready" (aggregate: the order id). */
    val eventCustomerNotified = "CUSTOMER_NOTIFIED"

    // — reads —

    fun observeAllOrders(): Flow<List<Order>> = db.orderDao().observeAll()
    fun observeAllAssignments(): Flow<List<SewingAssignment>> = db.sewingAssignmentDao().observeAll()
    fun observeAllQc(): Flow<List<QcRecord>> = db.recordsDao().observeQc()
    fun observeAudit(): Flow<List<AuditLog>> = db.eventDao().observeAudit()
    fun observeFinishedStock(): Flow<List<FinishedStock>> = db.stockDao().observeFinished()
    fun observeFinishedSales(): Flow<List<FinishedSale>> = db.stockDao().observeSales()
    fun observeMaterialStock(): Flow<List<MaterialStock>> = db.stockDao().observeMaterials()
    fun observeStockMovementsSince(since: Long): Flow<List<StockMovement>> = db.stockDao().observeMovementsSince(since)
    fun observeAttendance(): Flow<List<AttendanceRecord>> = db.attendanceDao().observeAll()
    fun observeTailors(): Flow<List<Tailor>> = db.peopleDao().observeTailors()
    fun observeInspectors(): Flow<List<Inspector>> = db.peopleDao().observeInspectors()
    fun observeStaff(): Flow<List<Staff>> = db.peopleDao().observeStaff()
    fun observePendingRequests(): Flow<List<SyncRequest>> = db.syncRequestDao().observePending()
    fun observeLanDevices(): Flow<List<LanDevice>> = db.lanDao().observeDevices()
    fun observeHubRow(): Flow<LanHubRow?> = db.lanDao().observeHub()

    fun observeWalletBalance(): Flow<Long> = db.ledgerDao().balanceOf(Accounts.WALLET)
    fun observeBankBalance(): Flow<Long> = db.ledgerDao().balanceOf(Accounts.BANK)
    fun observeProfitBalance(): Flow<Long> = db.ledgerDao().balanceOf(Accounts.PROFIT)

    /** Per-account totals of the ledger lines dated in [from, to). */
    fun observeAccountBalancesBetween(from: Long, to: Long): Flow<List<AccountBalance>> =
        db.ledgerDao().balancesBetween(from, to)

    /** Order code → design code ("" when the order's design has none). */
    fun observeDesignCodeByOrder(): Flow<Map<String, String>> =
        combine(observeAllOrders(), db.catalogDao().observeDesigns()) { o, d -> DesignCodeByOrder()(o, d) }

    /** Customer name → account, read off the ledger. */
    fun observeCustomerAccounts(): Flow<Map<String, DebtFollowUp.Account>> =
        combine(db.ledgerDao().observeAll(), observeAllOrders()) { e, o -> customerAccounts(e, o) }

    /** Customer name → the latest follow-up contact. */
    fun observeDebtFollowUps(): Flow<Map<String, DebtFollowUp.Contact>> =
        DebtFollowUpsFlow(db.eventDao().observeByType(eventDebtFollowUp))

    /** Order id → when the customer was last told it is ready. */
    fun observeCustomerNotified(): Flow<Map<String, Long>> =
        CustomerNotifiedFlow(db.eventDao().latestStamps(eventCustomerNotified))

    /** Design title → category. */
    fun observeDesignCategoryMap(): Flow<Map<String, String>> = DesignCategoryMapFlow(db.catalogDao().observeDesigns())

    fun observeMeasurementsByCustomer(): Flow<Map<String, List<NamedMeasurement>>> =
        MeasurementsByCustomerFlow(db.customerDao().observeNamedMeasurements())

    /** Customer name → everything paid on their orders. */
    fun observePaidByCustomer(): Flow<Map<String, Long>> =
        combine(db.customerDao().observePayments(), observeAllOrders()) { p, o -> PaidByCustomer()(p, o) }

    fun observeSuppliers(): Flow<List<Party>> = SuppliersFlow(db.recordsDao().observeParties())

    fun observeCutterNames(): Flow<List<String>> =
        combine(db.recordsDao().observeCutters(), observeStaff()) { p, s -> cutterNames(p, s) }

    // — the hub's own rows (kept up even when the licence is read-only: the hub still serves) —

    /** The hub row, made on the first start with a fresh hub id. */
    suspend fun ensureHubRow(machine: String, defaultName: String, now: Long): LanHubRow {
        db.lanDao().insertHub(LanHubRow(hubId = randomUuid().toString(), hubName = defaultName, machine = machine, createdAt = now))
        return db.lanDao().hub()!!
    }

    suspend fun hubRow(): LanHubRow? = db.lanDao().hub()

    /** Applies [change] to the hub row; no row, no change. */
    suspend fun updateHubRow(change: (LanHubRow) -> LanHubRow) {
        tx.atomic { db.lanDao().hub()?.let { db.lanDao().updateHub(change(it)) } }
    }

    suspend fun addLanDevice(d: LanDevice) = db.lanDao().insertDevice(d)

    suspend fun lanDevice(id: String): LanDevice? = db.lanDao().device(id)

    suspend fun touchLanDevice(id: String, at: Long, ip: String, version: String) = db.lanDao().touch(id, at, ip, version)

    /** Revokes the device and drops its key; false when it is unknown or already revoked. */
    suspend fun revokeLanDevice(deviceId: String, at: Long): Boolean = tx.atomic {
        val d = db.lanDao().device(deviceId)
        if (d == null || d.revokedAt != null) false
        else { db.lanDao().updateDevice(d.copy(revokedAt = at, keyB64 = "")); true }
    }

    /**
     * Gives an active device a new role; a worker's device carries its worker's label. False
     * when the device is unknown or revoked, or a worker's device gets no worker.
     */
    suspend fun changeLanDeviceRole(deviceId: String, role: HubRole, person: String): Boolean = tx.atomic {
        val d = db.lanDao().device(deviceId)
        val label = if (role == HubRole.WORKER) requestWorkerLabel(person) else ""
        if (d == null || !d.active || (role == HubRole.WORKER && label.isEmpty())) false
        else { db.lanDao().updateDevice(d.copy(role = role.wire, personLabel = label)); true }
    }

    // — workers' requests —

    /**
     * Applies a pending request at the time [time] picks and marks it approved. Null when done,
     * else the reason it was not (the request then stays pending).
     */
    suspend fun approveRequest(id: Long, note: String = "", time: RequestTime = RequestTime.AUTO): String? = try {
        write {
            val r = db.syncRequestDao().getById(id) ?: throw RequestRefused("درخواست پیدا نشد.")
            if (r.status != "PENDING") throw RequestRefused("این درخواست قبلاً رسیدگی شده.")
            val received = r.receivedAt ?: r.createdAt
            val at = when (time) {
                RequestTime.AUTO -> r.clientAt?.takeIf { !clockSuspect(r) } ?: received
                RequestTime.PHONE -> r.clientAt ?: throw RequestRefused("زمانِ گوشی برای این درخواست معلوم نیست.")
                RequestTime.RECEIVED -> received
            }
            val name = r.worker.bareWorkerName()
            when (r.type) {
                "ATTENDANCE_IN" -> {
                    if (db.attendanceDao().findOpen(name) != null) throw RequestRefused("«$name» هنوز داخل است؛ اول خروجش ثبت شود.")
                    db.attendanceDao().insert(AttendanceRecord(employee = name, checkIn = at))
                }
                "ATTENDANCE_OUT" -> {
                    val open = db.attendanceDao().findOpen(name) ?: throw RequestRefused("برای «$name» ورودی باز نیست.")
                    if (at <= open.checkIn) throw RequestRefused("زمانِ خروج پیش از ورود است.")
                    db.attendanceDao().update(open.copy(checkOut = at))
                }
                "SEWING_DONE" -> {
                    val p = LanJson.parseObject(r.payload)
                    val assignment = p?.jLong("assignmentId") ?: throw RequestRefused("درخواست ناقص است.")
                    sewn(assignment, p.jInt("qty") ?: 0, at)
                }
                "NOTE" -> Unit
                else -> throw RequestRefused("این نوع درخواست را نمی‌توان تأیید کرد.")
            }
            db.syncRequestDao().update(r.copy(status = "APPROVED", decidedNote = note, decidedAt = nowMillis()))
            audit("تأییدِ درخواست", "${syncRequestLabel(r.type)} — ${r.worker}: ${r.summary}")
        }
        null
    } catch (e: RequestRefused) {
        e.reason
    } catch (e: LicenceRefused) {
        e.message
    }

    /**
     * Queues a worker device's command as a pending request for the owner. A resent command is
     * answered DUPLICATE with the first request's id; a bad or refused one REJECTED.
     */
    suspend fun submitHubWork(device: LanDevice, w: OutboxWire, phoneNow: Long, now: Long): Ack {
        val cmd = HubCommand.of(w.type)
        if (cmd == null || HubRole.of(device.role) !in cmd.roles) return Ack(w.key, AckStatus.REJECTED, "این دستگاه این درخواست را نمی‌فرستد.")
        db.syncRequestDao().byClientKey(w.key)?.let { return Ack(w.key, AckStatus.DUPLICATE, ref = it.id) }
        return try {
            val id = write {
                if (db.syncRequestDao().pendingCount(device.deviceId) >= HubProtocol.MAX_PENDING_PER_DEVICE)
                    throw RequestRefused("درخواست‌های بی‌پاسخِ این گوشی زیاد است؛ صبر کنید تا صاحبِ کار رسیدگی کند.")
                var note = ""
                val summary = when (cmd) {
                    HubCommand.ATTENDANCE_IN -> "ورود"
                    HubCommand.ATTENDANCE_OUT -> "خروج"
                    HubCommand.SEWING_DONE -> {
                        val a = w.payload.jLong("assignmentId")?.let { db.sewingAssignmentDao().byId(it) }
                            ?.takeIf { it.tailorLabel.trim() == device.personLabel.trim() }
                            ?: throw RequestRefused("این کار به نامِ شما نیست.")
                        val qty = w.payload.jInt("qty") ?: 0
                        if (qty !in 1..(a.qty - a.doneQty)) throw RequestRefused("شمار باید از ۱ تا ${(a.qty - a.doneQty).fa()} باشد.")
                        "${a.orderCode} — ${qty.fa()} عدد"
                    }
                    HubCommand.NOTE -> {
                        note = w.payload.jStr("text").orEmpty().trim().take(300)
                        if (note.isEmpty()) throw RequestRefused("پیام خالی است.")
                        "پیام: ${note.take(40)}"
                    }
                    else -> throw RequestRefused("این فرمان از گوشیِ کارگر پذیرفته نیست.")
                }
                db.syncRequestDao().insert(
                    SyncRequest(
                        clientKey = w.key, deviceId = device.deviceId, deviceName = device.name,
                        worker = device.personLabel, type = w.type, payload = LanJson.write(w.payload),
                        summary = summary, note = note, createdAt = now, receivedAt = now,
                        clientAt = AttendanceClock.corrected(w.at, phoneNow, now),
                    ),
                )
            }
            Ack(w.key, AckStatus.QUEUED, ref = id)
        } catch (e: RequestRefused) {
            Ack(w.key, AckStatus.REJECTED, e.reason)
        } catch (e: LicenceRefused) {
            Ack(w.key, AckStatus.REJECTED, e.message.orEmpty())
        }
    }

    /** Applies an owner device's command once; a resent command gets the first outcome as DUPLICATE. */
    suspend fun applyOwnerCommand(device: LanDevice, w: OutboxWire, now: Long): Ack {
        val cmd = HubCommand.of(w.type)
        if (cmd == null || HubRole.of(device.role) !in cmd.roles) return Ack(w.key, AckStatus.REJECTED, "این دستگاه این فرمان را نمی‌فرستد.")
        db.lanDao().command(w.key)?.let { return Ack(w.key, AckStatus.DUPLICATE, it.reason) }
        val (status, reason) = applyOwnerCommandResult(cmd, w, now)
        db.lanDao().insertCommand(LanCommand(w.key, device.deviceId, w.type, status.name, reason, now))
        return Ack(w.key, status, reason)
    }

    /** Rejects a pending request; any other request stays as it is. */
    suspend fun rejectRequest(id: Long, note: String = "") = write {
        val r = db.syncRequestDao().getById(id)
        if (r != null && r.status == "PENDING") {
            db.syncRequestDao().update(r.copy(status = "REJECTED", decidedNote = note, decidedAt = nowMillis()))
            audit("ردِ درخواست", "${syncRequestLabel(r.type)} — ${r.worker}: ${r.summary}")
        }
    }

    // — catalogue —

    /** Adds a design; a title already there (in any letter form) is left as it is. */
    suspend fun addDesign(d: DesignItem) = write {
        if (db.catalogDao().designs().none { NameMatch.same(it.title, d.title) }) {
            db.catalogDao().insertDesign(d)
            audit("طرحِ تازه", d.title)
        }
    }

    /** Adds a size; a title already there is left as it is. */
    suspend fun addSize(s: SizeItem) = write {
        if (db.catalogDao().insertSize(s) > 0) audit("سایزِ تازه", s.title)
    }

    suspend fun insertWorkCost(w: WorkCost) = write {
        db.catalogDao().insertWorkCost(w)
        audit("کارِ تازه در فهرست", w.title)
    }

    /** Records an event of [type] about one aggregate. */
    internal suspend fun emit(type: String, aggregateType: String, aggregateId: String, payload: String) {
        write { db.eventDao().insert(DomainEvent(type = type, aggregateType = aggregateType, aggregateId = aggregateId, payload = payload)) }
    }

    // — helpers —

    /** Runs [block] as one transaction once the licence allows writing. */
    internal suspend fun <T> write(block: suspend () -> T): T {
        if (LicenceGate.current()?.canWrite == false) throw LicenceRefused()
        return tx.atomic(block)
    }

    /** Records [qty] pieces of an assignment as sewn at [at]: the tailor's unpaid wage joins the order's cost. */
    internal suspend fun sewn(assignmentId: Long, qty: Int, at: Long) {
        val a = db.sewingAssignmentDao().byId(assignmentId) ?: throw RequestRefused("این کار دیگر در دستِ خیاط نیست.")
        val left = a.qty - a.doneQty
        if (left <= 0) throw RequestRefused("همهٔ این کار پیش‌تر ثبت شده.")
        if (qty !in 1..left) throw RequestRefused("شمار باید از ۱ تا ${left.fa()} باشد.")
        val done = a.doneQty + qty
        db.sewingAssignmentDao().update(a.copy(doneQty = done, doneAt = at, status = if (done >= a.qty) "DONE" else a.status))
        val wage = qty * a.unitWage
        db.sewingAssignmentDao().insertWage(
            TailorWage(tailorLabel = a.tailorLabel, amount = wage, orderCode = a.orderCode, assignmentId = a.id, qty = qty, createdAt = at),
        )
        if (wage > 0) post(
            LedgerEntry(entryId = 0, account = Accounts.WIP, debit = wage, refType = "ORDER", refId = a.orderCode, at = at),
            LedgerEntry(entryId = 0, account = Accounts.WAGES_PAYABLE, credit = wage, partyType = "TAILOR", partyName = a.tailorLabel,
                refType = "ORDER", refId = a.orderCode, at = at),
        )
    }

    /** Posts one balanced entry: its debits must equal its credits. */
    internal suspend fun post(vararg lines: LedgerEntry) {
        check(lines.sumOf { it.debit } == lines.sumOf { it.credit }) { "unbalanced ledger entry" }
        val entry = db.ledgerDao().nextEntryId()
        db.ledgerDao().insertAll(lines.map { it.copy(entryId = entry) })
        // Cash in or out of the boxes is also a transaction, as the reports' cash card reads it; cash moved between boxes is a transfer.
        val cash = lines.filter { it.account in CASH_BOXES }
        val net = cash.sumOf { it.debit - it.credit }
        val type = if (net > 0) "INCOME" else if (net < 0) "EXPENSE" else "TRANSFER"
        val amount = if (net != 0L) abs(net) else cash.sumOf { it.debit }
        if (amount > 0) db.reportsDao().insertTransaction(Transaction(type = type, amount = amount, category = lines.first().refType))
    }

    internal suspend fun audit(action: String, detail: String) {
        db.eventDao().insertAudit(AuditLog(action = action, detail = detail))
    }
}

/** The accounts that hold cash: the wallet, the bank and the profit box. */
private val CASH_BOXES = setOf(Accounts.WALLET, Accounts.BANK, Accounts.PROFIT)
