/*
 * Checks the sample-workshop gate. A wrong owner PIN leaves it locked with a PIN error, and
 * build() adds nothing. The right PIN lets build() create one order in sewing with 2 pieces done.
 * A second build on the now non-empty workshop fails, and relock() closes the gate again.
 */
package com.brarirex.ui.vm

import com.brarirex.testServices
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SampleWorkshopTest : VmTest() {
    @Test fun theOwnersPinOpensTheSampleAndLeavingLocksIt() = runBlocking {
        val settings = testServices().settings
        AuthStore.setOwnerPin(settings, "1234")
        val vm = SampleWorkshopViewModel(repo).kept()
        vm.unlock(settings, "9999")
        assertFalse(vm.unlocked.value)
        assertTrue(vm.ui.value.pinError != null)
        vm.build()
        // No order exists after a build attempted while locked.
        assertEquals(0, db.orderDao().count())

        vm.unlock(settings, "1234")
        vm.build()
        val done = withTimeout(10_000) { vm.ui.first { it.message != null && !it.busy } }
        assertFalse(done.message, done.isError)
        val order = repo.observeAllOrders().first().single()
        assertEquals("SEWING", order.status)
        assertEquals(2, db.sewingAssignmentDao().forOrder(order.orderCode).single().doneQty)

        // Not empty any more: a second sample is refused.
        vm.build()
        assertTrue(withTimeout(10_000) { vm.ui.first { it.isError } }.isError)
        vm.relock()
        assertFalse(vm.unlocked.value)
    }
}
