/*
 * Fills in the payment screen as owner and submits 300 to a new party, then polls the ledger until
 * a row for that party with a debit of 300 appears, and checks that the review dialog never
 * opened.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.data.repo.moveMoney
import com.brarirex.testServices
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class MoneyMoveScreenTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    /** A payment the guard finds nothing wrong with is recorded at once, without a dialog. */
    @Test fun aPaymentWithNoWarningsIsSubmitted() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val services = testServices()
        // Before the screen opens, 1,000 is recorded as a non-payment move from the capital party
        // into the wallet, so the ledger already holds money when the 300 is paid.
        runBlocking { services.repo.moveMoney("OTHER", "سرمایه", 1000, isPayment = false, source = "WALLET", note = "") }
        val nav = Nav().apply { reset(Routes.POST_LOGIN); go(Routes.PAY) }
        setContent { App(services, nav) }
        onNodeWithText("نامِ طرفِ حساب").performTextInput("رحیم")
        onNodeWithText("مبلغ (افغانی)").performTextInput("300")
        // The form scrolls; the matcher picks the scroll container that holds the party field and
        // scrolls it until the submit button is composed.
        onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("نامِ طرفِ حساب"))).performScrollToNode(hasText("ثبت پرداخت"))
        onNodeWithText("ثبت پرداخت").performClick()
        waitUntil(timeoutMillis = 5_000) {
            // Each poll reads the first emission of all ledger rows, because the save can land
            // after the click has returned.
            runBlocking { services.repo.db.ledgerDao().observeAll().first() }.any { it.partyName == "رحیم" && it.debit == 300L }
        }
        onNodeWithText("پیش از ثبت نگاه کنید").assertDoesNotExist()
    }
}
