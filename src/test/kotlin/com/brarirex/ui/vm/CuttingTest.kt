/*
 * Records a cut on a new order through CuttingViewModel. The test then checks that the order
 * becomes CUT_DONE and leaves the cutting list, and that the cutter's name is remembered without
 * its padding. A second record on the same order then answers with a message whose flag is true,
 * where the first one's was false.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.Order
import com.brarirex.data.repo.createOrder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class CuttingTest : VmTest() {
    @Test fun aCutSendsTheOrderOnToSewing() = runBlocking {
        val order = repo.createOrder(Order(orderCode = "", customerName = "", designTitle = "پیراهن", qty = 10), emptyList(), emptyList())
        val vm = CuttingViewModel(repo).kept()
        withTimeout(5_000) { vm.orders.first { it.isNotEmpty() } }
        // The cutter name is padded with spaces, and the name list read below holds it trimmed.
        vm.record(order, " رحیم ", "10", "نیم متر", "")
        assertEquals(false, withTimeout(5_000) { vm.message.first { it != null } }!!.second)
        assertEquals("CUT_DONE", repo.observeAllOrders().first().single().status)
        assertEquals(listOf("رحیم"), withTimeout(5_000) { vm.cutterNames.first { it.isNotEmpty() } })
        withTimeout(5_000) { vm.orders.first { it.isEmpty() } }
        // Clears the first reply so the next wait sees only the answer to the second record.
        vm.message.value = null
        vm.record(order, "رحیم", "10", "", "")
        assertEquals(true, withTimeout(5_000) { vm.message.first { it != null } }!!.second)
    }
}
