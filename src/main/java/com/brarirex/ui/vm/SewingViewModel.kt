package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import com.brarirex.data.PartialFlow
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.repo.HANDOUT_STATUSES
import com.brarirex.data.repo.OrderPieces
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.assignTailor
import com.brarirex.data.repo.markSewn
import com.brarirex.data.repo.observeMeasurementsByOrder
import com.brarirex.data.repo.observeOrderPieces
import com.brarirex.data.repo.observeWages
import com.brarirex.data.repo.sendToReview
import com.brarirex.data.repo.updateAssignment
import com.brarirex.ui.format.fa
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Pieces of an order still to hand out ([left]) for one kind of work ([role]); a [locked] hand-out is held
 * back from the tailors.
 */
data class OrderHandout(val order: Order, val role: String, val left: Int, val locked: Boolean)

/** An order's sewn pieces that may go to review now, with each assignment's share of them. */
data class SewnGroup(val order: Order, val readyQty: Int, val pending: List<Pair<SewingAssignment, Int>>)

/** The sewing desk: hand orders out to tailors, follow the work in hand, pass sewn pieces to review. */
class SewingViewModel(private val repo: Repo) : ViewModel() {
    val allAssignments = repo.observeAllAssignments().stateFor(this, emptyList())
    val inProgress = repo.observeAllAssignments().map { l -> l.filter { it.status != "DONE" } }.stateFor(this, emptyList())
    val designCodeByOrder = repo.observeDesignCodeByOrder().stateFor(this, emptyMap())
    val measurementsByOrder = repo.observeMeasurementsByOrder().stateFor(this, emptyMap())
    val pendingWages = repo.observeWages().map { l -> l.filter { it.paidAt == null } }.stateFor(this, emptyList())
    val tailors = repo.observeTailors().stateFor(this, emptyList())

    /** Tailor label → their load, for ordering the tailors of a hand-out. */
    val loads = forecastFlow(repo).map { f -> f.tailors.associateBy { it.tailor } }.stateFor(this, emptyMap())
    val message = MutableStateFlow<String?>(null)

    private val globalLock = MutableStateFlow(false)

    /** Hand-outs ("code/role") whose lock is the opposite of the global one. */
    private val flipped = MutableStateFlow(emptySet<String>())

    val handouts = combine(repo.observeAllOrders(), repo.observeAllAssignments(), globalLock, flipped) { orders, all, global, flip ->
        val given = all.groupBy { it.orderCode }.mapValues { (_, l) -> l.sumOf { it.qty } }
        orders.filter { it.status in HANDOUT_STATUSES }
            .map { OrderHandout(it, ROLE, it.qty - (given[it.orderCode] ?: 0), global != ("${it.orderCode}/$ROLE" in flip)) }
            .filter { it.left > 0 }
    }.stateFor(this, emptyList())

    val sewnGroups = combine(repo.observeAllOrders(), repo.observeAllAssignments(), repo.observeOrderPieces()) { orders, all, pieces ->
        val byOrder = all.groupBy { it.orderCode }
        orders.filter { it.status == "SEWING" }.mapNotNull { o ->
            val sewn = byOrder[o.orderCode].orEmpty().filter { it.doneQty > 0 }
            val p = pieces[o.id.toString()] ?: OrderPieces()
            val ready = PartialFlow.readyToSend(o.qty, sewn.sumOf { it.doneQty }, p.inReview, p.stored)
            // Pieces already in review or stored are taken from the oldest assignments first.
            val left = PartialFlow.pendingPerBatch(sewn.map { it.doneQty }, p.inReview + p.stored)
            if (ready > 0) SewnGroup(o, ready, sewn.zip(left).filter { it.second > 0 }) else null
        }
    }.stateFor(this, emptyList())

    /** Hands all pieces left of the hand-out to [tailor], at the order's sewing cost per piece. */
    fun assignTailor(orderCode: String, role: String, tailor: String, locked: Boolean) {
        val h = handouts.value.firstOrNull { it.order.orderCode == orderCode && it.role == role } ?: return
        if (locked) {
            message.value = "«$orderCode» قفل است؛ اول قفلش را باز کنید."
            return
        }
        val o = h.order
        launchWrite(message, "${fa(h.left)} عدد از «$orderCode» به $tailor سپرده شد.") {
            repo.assignTailor(o, tailor, h.left, if (o.qty > 0) o.sewingCost / o.qty else 0)
        }
    }

    /** Locks or opens every hand-out. */
    fun toggleGlobalLock(locked: Boolean) {
        globalLock.value = locked
        flipped.value = emptySet()
    }

    fun toggleLocked(orderCode: String, role: String) {
        val key = "$orderCode/$role"
        flipped.update { if (key in it) it - key else it + key }
    }

    fun moveGroupToSupervision(group: SewnGroup) =
        launchWrite(message, "${fa(group.readyQty)} عدد از «${group.order.orderCode}» به نظارت رفت.") { repo.sendToReview(group.order) }

    fun markSewn(a: SewingAssignment, qty: Int) = launchWrite(message) { repo.markSewn(a.id, qty) }

    fun updateAssignment(a: SewingAssignment, qty: Int, unitWage: Long) =
        launchWrite(message) { repo.updateAssignment(a.id, qty, unitWage) }

    companion object {
        /** The one kind of work an order is handed out for here. */
        const val ROLE = "دوخت"
    }
}
