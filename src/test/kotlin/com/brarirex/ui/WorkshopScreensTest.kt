/*
 * Seeds the database through Repo extension functions, then opens the workshop load, performance
 * and order-detail screens as owner and waits for the numbers they compute. The sewing helper
 * makes an order already cut, hands all of it to one tailor and marks part of it sewn; the
 * performance test takes that order through review, a rejection and an approval. Each Repo call
 * gets the order freshly read back from the database, since every step changes the stored row.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.approveQc
import com.brarirex.data.repo.createOrder
import com.brarirex.data.repo.assignTailor
import com.brarirex.data.repo.markSewn
import com.brarirex.data.repo.rejectQc
import com.brarirex.data.repo.sendToReview
import com.brarirex.testServices
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The workshop load and performance panes, opened from the desk over sewn work. */
@OptIn(ExperimentalTestApi::class)
class WorkshopScreensTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    /** An order of [qty] handed to one tailor, who has sewn [sewn] of it. */
    private fun Repo.sewing(qty: Int, sewn: Int): Order = runBlocking {
        val o = Order(orderCode = "W-1", customerName = "سارا", qty = qty, status = "CUT_DONE")
        db.orderDao().insert(o)
        assignTailor(o, "[1] کریم", qty, 0)
        // The assignment is found by the order code "W-1", so the helper can run once per
        // database; single() fails otherwise.
        markSewn(db.sewingAssignmentDao().forOrder("W-1").single().id, sewn)
        // The stored order is returned instead of o, which no longer matches the row after
        // assignment and sewing.
        db.orderDao().byId(o.id)!!
    }

    /**
     * Access is set before the Nav moves, since Nav checks access when it goes to a route.
     */
    private fun open(route: String): Nav {
        CurrentAccess.value = Access.OWNER
        return Nav().apply { reset(Routes.POST_LOGIN); go(route) }
    }

    @Test fun workshopLoadShowsTheSewingPace() = runComposeUiTest {
        val services = testServices()
        services.repo.sewing(30, 15)
        val nav = open(Routes.WORKSHOP_LOAD)
        setContent { App(services, nav) }
        // 15 pieces in the last 30 days: half a piece a day.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("ظرفیت: ۰٫۵ دست در روز")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun performanceScoresTheTailorAndTheInspector() = runComposeUiTest {
        val services = testServices()
        val repo = services.repo
        runBlocking {
            // Two pieces, both sewn, are sent to review, rejected by the inspector, sent again and
            // approved.
            val o = repo.sewing(2, 2)
            repo.sendToReview(o)
            repo.rejectQc(repo.db.orderDao().byId(o.id)!!, "[9] ناظر", "دکمه سست", "")
            repo.sendToReview(repo.db.orderDao().byId(o.id)!!)
            repo.approveQc(repo.db.orderDao().byId(o.id)!!, "[9] ناظر")
        }
        val nav = open(Routes.PERFORMANCE)
        setContent { App(services, nav) }
        // One verdict of each kind, both laid on the order's only tailor: three stars.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("★★★☆☆")).fetchSemanticsNodes().isNotEmpty() }
        // The count line must read two verdicts, one approval and one rejection.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("۲ داوری • ۱ تأیید • ۱ رد")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** An order's own work line is not marked as one added later. */
    @Test fun orderDetailMarksNoOwnWorkLineAsAdded() = runComposeUiTest {
        val services = testServices()
        val made = runBlocking {
            // The order and its work item go in with empty codes and ids; the order that
            // createOrder returns supplies the id used in the route.
            services.repo.createOrder(Order(orderCode = "", customerName = "سارا", designTitle = "پیراهن", qty = 1),
                emptyList(), listOf(OrderWorkItem(orderId = "", title = "اتو", price = 100)))
        }
        val nav = open("${Routes.ORDER_DETAIL}/${made.id}")
        setContent { App(services, nav) }
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("اتو")).fetchSemanticsNodes().isNotEmpty() }
        // No node may carry the "۱*" text, the marker this test rules out for the order's own work
        // line.
        assertEquals(0, onAllNodes(hasText("۱*")).fetchSemanticsNodes().size)
    }
}
