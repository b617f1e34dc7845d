package com.brarirex.data

import com.brarirex.AppVersion
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SyncRequest
import com.brarirex.ui.vm.HOUR_MS
import com.brarirex.work.DeliveryForecast

/**
 * The proprietor's digest: the shop's figures rolled into one read for the hub's home.
 *
 * No clock of its own. The caller hands in ready inputs and a `now`.
 *
 * ## Every number carries its own honesty
 * A value is either [Figure.Known] or [Figure.Unknown] with the plain-language
 * reason. A `null` input means "not computed yet" and reads as [READING].
 */
object HubDigest {

    /** Hours inside after which a shift counts as long. */
    const val LONG_SHIFT_HOURS = 8

    /** Most rows shown in each list of the digest. */
    const val TOP = 5

    /** A salary left this many days unpaid counts as old. */
    const val WAGE_OLD_DAYS = 7L

    /** How recent a device contact must be to show an "online" dot. */
    const val ONLINE_MS = 45_000L

    /**
     * 86,400,000 ms. Day counts divide by this and round down.
     */
    private const val DAY = 24L * 60 * 60 * 1000

    data class Digest(
        val at: Long,
        val alerts: Figure<Alerts>,
        val requests: Figure<List<SyncRequest>>,
        val today: Figure<Today>,
        val ready: Figure<Ready>,
        val inside: Figure<List<Inside>>,
        val pipeline: Figure<Pipeline>,
        val atRisk: Figure<List<Risk>>,
        val tailors: Figure<List<Tailor>>,
        val money: Figure<Money>,
        val health: Figure<Health>,
        val sales: Figure<Sales>,
        val debts: Figure<List<Debt>>,
        val debtsTotal: Figure<Long>,
        val wages: Figure<Wages>,
        val materials: Figure<List<MaterialRow>>,
        val products: Figure<Products>,
        val belowCost: Figure<List<BelowCost>>,
        val devices: Figure<Devices>,
    )

    // — Figures —

    data class Money(val wallet: Long, val bank: Long, val profit: Long)
    data class Today(val dueToday: List<OrderRow>, val late: List<OrderRow>, val createdToday: Int)
    data class OrderRow(val id: String, val code: String, val title: String, val customer: String, val due: Long)
    data class Ready(val count: Int, val oldestDays: Int?)
    /**
     * hours rounds down, so 7h59m reads as 7 and is not yet long. The shift becomes long at
     * exactly 8 full hours.
     */
    data class Inside(val name: String, val since: Long, val hours: Int) {
        val long: Boolean get() = hours >= LONG_SHIFT_HOURS
    }

    data class Pipeline(val counts: List<Int>, val stuck: Int) {
        val total: Int get() = counts.sum()
    }

    data class Risk(val code: String, val customer: String, val readyAt: Long, val lateDays: Int)
    data class Tailor(val name: String, val inHand: Int, val perDay: Double, val days: Figure<Double>)
    /**
     * A null oldestDays counts as 0, so with no oldest date the wages are never old.
     */
    data class Wages(val total: Long, val count: Int, val oldestDays: Long?) {
        val old: Boolean get() = (oldestDays ?: 0L) >= WAGE_OLD_DAYS
    }

    data class Health(
        val level: FinancialHealth.Level,
        val cover: Figure<Int>,
        val coverCapped: Boolean,
        val signals: List<FinancialHealth.Signal>,
    )

    /**
     * The figure is built only when both the 30-day sales and the health snapshot are present.
     * Without either, the whole figure reads as READING.
     */
    data class Sales(val last30: Long, val changePct: Figure<Int>)
    data class Debt(val name: String, val phone: String, val amount: Long, val reason: String, val contactedToday: Boolean)
    data class MaterialRow(val name: String, val unit: String, val stock: Double, val days: Figure<Int>)
    data class Products(val restock: List<ProductRow>, val dead: List<ProductRow>, val deadValue: Long)
    data class ProductRow(val name: String, val size: String, val qty: Int, val cover: Figure<Int>, val make: Int)
    data class Devices(val serving: Boolean?, val list: List<Device>) {
        val online: Int get() = list.count { it.online }
    }
    data class Device(
        val name: String,
        val role: String,
        val person: String,
        val online: Boolean,
        val lastSeen: Long?,
        val version: String,
        val outdated: Boolean,
    )

    /**
     * Everything the home needs, pre-computed by the caller.
     * A `null` field is simply "not computed yet" and renders as [Figure.Unknown].
     */
    data class Inputs(
        val alerts: List<AlertRow>? = null,
        val requests: List<SyncRequest>? = null,
        val orders: List<Order>? = null,
        val inside: List<AttendanceRecord>? = null,
        val money: Money? = null,
        val health: FinancialHealth.Snapshot? = null,
        val sales30: Long? = null,
        val openWagesTotal: Long? = null,
        val openWagesCount: Int? = null,
        val oldestWageAt: Long? = null,
        val debts: DebtFollowUp.Plan? = null,
        val forecast: DeliveryForecast.Result? = null,
        val materials: List<Material>? = null,
        val products: ProductInsights.Summary? = null,
        val priceBook: PriceAdvisor.Book? = null,
        /** The hub's own finished-goods shelf, checked against [priceBook]. */
        val finishedStock: List<FinishedStock>? = null,
        val devices: List<LanDevice>? = null,
        val hubServing: Boolean? = null,
        /** The hub build's own version — a device running an older one is flagged. */
        val appVersion: String = "",
    )

    /** A bare material, reduced to what the digest shows. */
    data class Material(val name: String, val unit: String, val stock: Double, val minLevel: Double, val daysLeft: Int?, val runsOutSoon: Boolean)

    /** One open alert: `urgent` is red, `warn` is amber. */
    data class AlertRow(val id: String, val urgent: Boolean, val warn: Boolean, val title: String, val detail: String, val route: String?)

    /** Urgent first, then amber, capped at [TOP]. */
    data class Alerts(val top: List<AlertRow>, val total: Int, val urgent: Int, val warn: Int)

    /** A piece usually sold for less than it cost the shop to make. */
    data class BelowCost(val name: String, val size: String, val usualPrice: Long, val cost: Long, val samples: Int)

    /** The still-loading digest: every figure genuinely unknown. */
    fun loading(now: Long): Digest = build(Inputs(), now, now)

    /**
     * The day window runs from dayStart to dayStart plus 24 hours. Elapsed ages are measured from
     * now, so the two times must be on the same clock. loading() passes now for both.
     */
    fun build(i: Inputs, now: Long, dayStart: Long): Digest {
        val tomorrow = dayStart + DAY

        return Digest(
            at = now,

            alerts = fig(i.alerts) { all ->
                val flagged = all.sortedWith(compareBy({ !it.urgent }, { !it.warn }))
                // Sorting puts urgent rows first, then amber, and rows that are neither are
                // dropped from top. total still counts every row, and warn leaves out urgent ones,
                // so urgent + warn never exceeds total.
                Alerts(
                    top = flagged.filter { it.urgent || it.warn }.take(TOP),
                    total = all.size,
                    urgent = all.count { it.urgent },
                    // amber that isn't also urgent
                    warn = all.count { it.warn && !it.urgent },
                )
            },

            requests = fig(i.requests) { r -> r.filter { it.status == "PENDING" }.sortedBy { it.createdAt } },

            today = fig(i.orders) { o -> TodayOrders.select(o, dayStart, tomorrow) },

            ready = fig(i.orders) { o ->
                val done = o.filter { it.status == "STORED" && it.customerName.isNotBlank() }
                // since() is the stage-change time, or the creation time if the stage never
                // changed. With no stored orders this is null and oldestDays stays null.
                val oldest = done.minOfOrNull { it.since() }
                // Whole days round down, so 36 hours reads as 1. A timestamp later than now is
                // clamped to 0 rather than going negative.
                Ready(
                    count = done.size,
                    oldestDays = oldest?.let { ((now - it) / DAY).toInt().coerceAtLeast(0) },
                )
            },

            inside = fig(i.inside) { rows ->
                rows.filter { it.checkOut == null }
                    .sortedBy { it.checkIn }
                    .map { Inside(it.employee, it.checkIn, ((now - it.checkIn) / HOUR_MS).toInt().coerceAtLeast(0)) }
            },

            pipeline = fig(i.orders) { o ->
                Pipeline(
                    counts = OrderPipeline.counts(o.map { it.status }),
                    stuck = o.count { it.status in OPEN && (now - it.since()) / DAY >= 4 },
                )
            },

            // "None at risk" and "don't know yet" are different sentences.
            atRisk = i.forecast.let { f ->
                when {
                    // A missing forecast is still loading. A forecast without delivery history
                    // gets its own reason, so an empty list is never shown as "none at risk".
                    f == null -> Figure.Unknown(READING)
                    !f.hasData -> Figure.Unknown(NO_SPEED)
                    else -> Figure.Known(
                        f.atRisk.take(TOP).map {
                            Risk(it.order.orderCode, it.order.customerName, it.readyAt, it.lateDays)
                        },
                    )
                }
            },

            tailors = fig(i.forecast) { f ->
                f.tailors.filter { it.inHand > 0 }
                    .sortedByDescending { it.inHand }
                    .take(TOP)
                    .map { t ->
                        Tailor(
                            name = t.tailor,
                            inHand = t.inHand,
                            perDay = t.perDay,
                            // honest that a day-rate can't be computed for one with no history
                            days = when (val d = t.daysOfWork) {
                                // A tailor with no deliveries in the last 30 days has no day-rate,
                                // so days stays unknown instead of showing zero.
                                null -> Figure.Unknown("این خیاط در ۳۰ روزِ اخیر دوختی تحویل نداده")
                                else -> Figure.Known(d)
                            },
                        )
                    }
            },

            money = fig(i.money) { it },

            health = i.health.let { h ->
                when {
                    // coverCapped is set at 999 or more days. A null coverDays counts as not
                    // capped and reads as NO_EXPENSE.
                    h == null -> Figure.Unknown(READING)
                    !h.hasData -> Figure.Unknown("هنوز داده\u200cای برای این حساب نیست")
                    else -> Figure.Known(
                        Health(
                            level = h.level,
                            cover = h.coverDays?.let { Figure.Known(it) } ?: Figure.Unknown(NO_EXPENSE),
                            coverCapped = (h.coverDays ?: 0) >= FinancialHealth.COVER_CAP,
                            signals = h.signals,
                        ),
                    )
                }
            },

            sales = i.sales30.let { s30 ->
                if (s30 == null || i.health == null) Figure.Unknown(READING)
                else Figure.Known(
                    Sales(
                        last30 = s30,
                        changePct = i.health.salesChangePct?.let { Figure.Known(it) } ?: Figure.Unknown(NO_PREV_SALES),
                    ),
                )
            },

            debts = fig(i.debts) { p ->
                p.today.take(TOP).map {
                    // Only the first TOP of today's plan are listed, while debtsTotal comes from
                    // the plan's todayTotal, not from these rows.
                    Debt(
                        name = it.debtor.name,
                        phone = it.debtor.phone,
                        amount = it.debtor.amount,
                        reason = it.reason.label,
                        contactedToday = it.contactedToday,
                    )
                }
            },

            debtsTotal = fig(i.debts) { it.todayTotal },

            wages = if (i.openWagesTotal != null && i.openWagesCount != null) Figure.Known(
                Wages(
                    total = i.openWagesTotal,
                    count = i.openWagesCount,
                    oldestDays = i.oldestWageAt?.let { at -> ((now - at) / DAY).coerceAtLeast(0) },
                ),
            ) else Figure.Unknown(READING),

            materials = fig(i.materials) { rows -> materialRows(rows) },

            products = fig(i.products) { s ->
                Products(
                    restock = s.restock.take(TOP).map { productRow(it) },
                    dead = s.dead.take(TOP).map { productRow(it) },
                    deadValue = s.deadValue,
                )
            },

            // Priced against the shelf that is here right now.
            belowCost = if (i.priceBook != null && i.finishedStock != null) {
                // Cut to TOP after the loss sort, so the largest losses are the ones kept. Without
                // both the price book and the shelf this stays READING.
                Figure.Known(belowCost(i.priceBook, i.finishedStock).take(TOP))
            } else {
                Figure.Unknown(READING)
            },

            devices = i.devices?.let { all ->
                Figure.Known(
                    Devices(
                        serving = i.hubServing,
                        list = all.filter { it.active }
                            .sortedByDescending { it.lastSeenAt }
                            .map {
                                // A device never contacted counts as 0 and so is never online. One
                                // last seen exactly 45,000 ms ago is already offline. A blank
                                // version on either side never marks a device outdated.
                                Device(
                                    name = it.name,
                                    role = roleLabel(it.role),
                                    person = it.personLabel,
                                    // never contacted = not online, however recently paired
                                    online = (it.lastSeenAt ?: 0L) > now - ONLINE_MS,
                                    lastSeen = it.lastSeenAt,
                                    version = it.appVersion,
                                    outdated = it.appVersion.isNotBlank() && i.appVersion.isNotBlank() &&
                                        AppVersion.isBehind(it.appVersion, i.appVersion),
                                )
                            },
                    ),
                )
            } ?: Figure.Unknown(READING),
        )
    }

    // — shaping —

    /** Materials running out soon (soonest first), then those at or below their minimum level. */
    fun materialRows(rows: List<Material>): List<MaterialRow> {
        val runningOut = rows.filter { it.runsOutSoon }
        // Leaves out materials already in the running-out list, so none shows twice. A minLevel of
        // zero or less means no minimum is set, so such a material is never listed as low.
        val low = rows.filter { !it.runsOutSoon && it.minLevel > 0 && it.stock <= it.minLevel }
        // Kotlin's sortedBy puts a null daysLeft before every number, so a material flagged as
        // running out with no known day count leads the list. The low rows keep their input order.
        return (runningOut.sortedBy { it.daysLeft } + low).map {
            MaterialRow(
                name = it.name,
                unit = it.unit,
                stock = it.stock,
                days = it.daysLeft?.let { d -> Figure.Known(d) } ?: Figure.Unknown(NO_USE),
            )
        }
    }

    /**
     * Pieces the shop is selling for less than they cost to make.
     *
     * Unit cost comes from the shelf's total value over its quantity, falling back to the stored average cost.
     */
    fun belowCost(
        book: PriceAdvisor.Book,
        stock: List<FinishedStock>,
    ): List<BelowCost> {
        val rows = stock.mapNotNull { s ->
            val cost = when {
                // Integer division rounds down, e.g. a shelf value of 1000 over 3 pieces gives a
                // unit cost of 333. A zero quantity or zero value falls through to avgCost, and a
                // piece with neither is skipped.
                s.qty > 0 && s.totalValue > 0 -> s.totalValue / s.qty
                s.avgCost > 0 -> s.avgCost
                else -> return@mapNotNull null
            }
            val advice = book.advise(PriceAdvisor.key(s.name, s.size), cost)
            val usual = advice.usualPrice ?: return@mapNotNull null
            // needs at least three sales before it is reported
            if (advice.samples < 3 || !advice.usualBelowCost) return@mapNotNull null
            BelowCost(s.name, s.size, usual, cost, advice.samples)
        }
        // Biggest loss per piece first, e.g. usual price 800 against cost 1000 ranks by 200. The
        // caller takes the top rows only after this sort.
        return rows.sortedByDescending { it.cost - it.usualPrice }
    }

    private fun productRow(r: ProductInsights.Row) = ProductRow(
        name = r.name,
        size = r.size,
        qty = r.qty,
        cover = r.coverDays?.let { Figure.Known(it) } ?: Figure.Unknown("در ۳۰ روزِ اخیر فروشی نبوده"),
        make = r.suggestedMake,
    )

    // — helpers —

    private fun roleLabel(wire: String): String = when (wire) {
        "wall" -> "تابلوی دیوار"
        "worker" -> "گوشیِ کارگر"
        "owner" -> "گوشیِ صاحب\u200cکار"
        else -> "دستگاه"
    }

    /**
     * A stageChangedAt of 0 or less means the order has not changed stage, so its age counts from
     * creation.
     */
    private fun Order.since(): Long = if (stageChangedAt > 0) stageChangedAt else createdAt

    /**
     * f runs only on a non-null input. A null input always yields READING.
     */
    private inline fun <T, R> fig(value: T?, crossinline f: (T) -> R): Figure<R> =
        value?.let { Figure.Known(f(it)) } ?: Figure.Unknown(READING)

    // — the words of the home —

    const val READING = "در حالِ خواندنِ دفتر…"
    /**
     * Only these statuses can count as stuck. An order stays stuck once 4 whole days (96 hours)
     * have passed since its last stage change.
     */
    private val OPEN = setOf(
        "IN_STOCK", "CUTTING", "CUT_DONE", "SEWING", "REVIEW",
    )
    const val NO_SPEED = "در ۳۰ روزِ اخیر تحویلی ثبت نشده تا سرعتِ دوخت معلوم شود"
    const val NO_EXPENSE = "هزینه\u0654 ۳۰ روزِ اخیر صفر است؛ روزهای پوشش حساب\u200cشدنی نیست"
    const val NO_PREV_SALES = "۳۰ روزِ پیش از آن فروشی نبوده تا مقایسه شود"
    const val NO_USE = "در ۳۰ روزِ اخیر مصرفی ثبت نشده"
}
