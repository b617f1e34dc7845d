/*
 * Records a credit purchase of two packs of buttons, opens the stock ledger screen as owner,
 * checks that the incoming movement shows as a signed quantity with its unit, then searches for an
 * item that has no movements.
 */
package com.brarirex.ui.stock

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.data.entities.PurchaseItem
import com.brarirex.data.repo.purchase
import com.brarirex.testServices
import com.brarirex.ui.App
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class StockLedgerScreenTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    @Test fun theLedgerListsAPurchaseAndSaysWhenASearchFindsNothing() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val services = testServices()
        runBlocking {
            // Two packs at 50 each give the line total of 100.
            services.repo.purchase("کریم", "", "CREDIT", listOf(PurchaseItem(invoiceId = "", name = "دکمه", unit = "بسته", qty = 2.0, unitPrice = 50, total = 100)))
        }
        val nav = Nav().apply { reset(Routes.POST_LOGIN); go(Routes.STOCK_LEDGER) }
        setContent { App(services, nav) }
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("دکمه").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("+۲ بسته").assertExists()
        onNodeWithText("جست‌وجوی کالا").performTextInput("نخ")
        // The empty result quotes the search text back.
        onNodeWithText("گردشی با «نخ» پیدا نشد.").assertExists()
    }
}
