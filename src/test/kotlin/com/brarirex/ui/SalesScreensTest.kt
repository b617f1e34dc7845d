/*
 * Two sales flows as owner: adding a customer from the list and opening that customer's page, and
 * drafting a finished piece from the shelf onto a new sale invoice.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.data.repo.SaleLine
import com.brarirex.data.repo.addOpeningFinished
import com.brarirex.data.repo.sellFinished
import com.brarirex.testServices
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class SalesScreensTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    /** A customer added from the list opens on their own page. */
    @Test fun addACustomerAndOpenIt() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val nav = Nav().apply { reset(Routes.POST_LOGIN); go(Routes.CUSTOMERS) }
        setContent { App(testServices(), nav) }
        // The add-customer control is looked up in the unmerged semantics tree.
        onNodeWithText("مشتری جدید", useUnmergedTree = true).performClick()
        onNodeWithText("نام مشتری").performTextInput("Mina")
        onNodeWithText("افزودن").performClick()
        // The new row appears only once the save reaches the list, so the test waits up to 5 s
        // before clicking it.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Mina")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Mina").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("اقساط")).fetchSemanticsNodes().isNotEmpty() }
        // The detail route is the customer-detail prefix, a slash and the customer's id.
        assertEquals(true, nav.route.startsWith("${Routes.CUSTOMER_DETAIL}/"))
    }

    /** The shelf's draft button puts a piece on the sale invoice, which the invoice button opens; a sale listed below the shelf shares its id with the piece. */
    @Test fun draftFromTheShelfOpensTheInvoice() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val services = testServices()
        runBlocking {
            // Three Vests at 200 go on the shelf as opening stock, and one sale of 300 is recorded
            // before the screen opens.
            services.repo.addOpeningFinished("Vest", "", 3, 200, "")
            services.repo.sellFinished("", listOf(SaleLine(1, 1, 300)), 300, 0)
        }
        val nav = Nav().apply { reset(Routes.POST_LOGIN); go(Routes.FINISHED_SALES) }
        setContent { App(services, nav) }
        // Open, draft, then the invoice button, whose label shows one piece in the draft.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("باز کردن")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("باز کردن").performClick()
        onNodeWithText("پیش نویس").performClick()
        onNodeWithText("فاکتور (۱)").performClick()
        // The invoice button moves the Nav to the new-sale route, where the drafted Vest must show
        // up.
        assertEquals(Routes.NEW_SALE, nav.route)
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Vest", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }
}
