package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import com.brarirex.data.OrderMessage
import com.brarirex.data.entities.Order
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.deliver
import com.brarirex.data.repo.markCustomerNotified
import com.brarirex.platform.SystemActions
import com.brarirex.platform.messageThen
import com.brarirex.ui.format.stageDays
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlin.uuid.Uuid

/** A stored order waiting for its customer: days waiting, the customer's balance, when they were told. */
data class DeliveryRow(val order: Order, val waitingDays: Int, val customerBalance: Long, val notifiedAt: Long?)

/** Ready orders waiting for their customers: call, tell them, hand over. */
class DeliveryQueueViewModel(private val repo: Repo) : ViewModel() {
    val rows = combine(repo.observeAllOrders(), repo.observeCustomerAccounts(), repo.observeCustomerNotified(), clockTicks(HOUR_MS)) { orders, accounts, told, now ->
        orders.filter { it.status == "STORED" && it.customerName.isNotBlank() }
            .map { DeliveryRow(it, stageDays(it.stageChangedAt, it.createdAt, now).toInt(), accounts[it.customerName.trim()]?.owed ?: 0, told[it.id.toString()]) }
            .sortedByDescending { it.waitingDays }
    }.stateFor(this, emptyList())
    val designCodeByOrder = repo.observeDesignCodeByOrder().stateFor(this, emptyMap())
    val message = MutableStateFlow<String?>(null)

    fun callCustomer(order: Order, row: DeliveryRow, system: SystemActions) = system.dial(order.customerPhone)

    /** Sends the customer the order's status; once sent, the queue records that they were told. */
    fun notifyCustomer(order: Order, row: DeliveryRow, system: SystemActions, shopName: String) {
        system.messageThen(order.customerPhone, OrderMessage.forCustomer(shopName, order.designTitle, order.status), "خبر به ${order.customerName}") {
            launchWrite(message) { repo.markCustomerNotified(order) }
        }
    }

    fun deliver(id: Uuid) = launchWrite(message, "تحویل ثبت شد.") { repo.deliver(id) }
}
