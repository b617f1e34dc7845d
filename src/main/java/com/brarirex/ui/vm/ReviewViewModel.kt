package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import com.brarirex.data.entities.Order
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.approveQc
import com.brarirex.data.repo.observeOrderPieces
import com.brarirex.data.repo.rejectQc
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** Quality review: the orders whose pieces wait for an inspector, passed into stock or sent back. */
class ReviewViewModel(private val repo: Repo) : ViewModel() {
    val orders = repo.observeAllOrders().map { l -> l.filter { it.status == "REVIEW" }.sortedBy { it.stageChangedAt } }
        .stateFor(this, emptyList())
    val inspectors = repo.observeInspectors().map { l -> l.map { "[${it.code}] ${it.name}" } }.stateFor(this, emptyList())
    val designCodeByOrder = repo.observeDesignCodeByOrder().stateFor(this, emptyMap())

    /** Order id → its pieces in review and stored. */
    val pieces = repo.observeOrderPieces().stateFor(this, emptyMap())

    /** Order code → the tailors who sewed it, one of whom a rejection may name. */
    val tailorsByOrder = repo.observeAllAssignments()
        .map { l -> l.groupBy { it.orderCode }.mapValues { (_, a) -> a.map { it.tailorLabel }.distinct() } }
        .stateFor(this, emptyMap())
    val message = MutableStateFlow<String?>(null)

    fun approve(order: Order, inspector: String) =
        launchWrite(message, "«${order.orderCode}» تأیید شد و به انبار رفت.") { repo.approveQc(order, inspector) }

    fun reject(order: Order, inspector: String, problem: String, tailor: String) =
        launchWrite(message, "«${order.orderCode}» به دوخت برگشت.") { repo.rejectQc(order, inspector, problem, tailor) }
}
