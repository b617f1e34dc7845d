/*
 * Opens ledger-facing screens as the owner and checks what a fresh or lightly seeded ledger shows:
 * an action-centre alert that leads to settings, the dashboard's count of unsettled tailor wages,
 * and the reports, ledger and audit screens. CurrentAccess is a global, so each test sets it and
 * @After puts it back to NONE.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.data.entities.TailorWage
import com.brarirex.testServices
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class BooksScreensTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    /**
     * Builds a Nav whose history starts at the post-login desk and then moves to route, unless
     * route is the desk itself.
     */
    private fun desk(route: String) = Nav().apply { reset(Routes.POST_LOGIN); if (route != Routes.POST_LOGIN) go(route) }

    @Test fun anAlertOpensItsScreen() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val nav = desk(Routes.ACTION_CENTER)
        setContent { App(testServices(), nav) }
        // Screen content loads asynchronously, so the test polls for up to 10 s until the alert is
        // on screen before clicking it.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("هنوز از دفتر پشتیبان گرفته نشده")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("هنوز از دفتر پشتیبان گرفته نشده").performClick()
        // The click moves the Nav itself to the settings route, where the backup control is shown.
        assertEquals(Routes.SETTINGS, nav.route)
        onNodeWithText("پشتیبان‌گیری").assertExists()
    }

    @Test fun dashboardLandsWithTheOpenWages() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val services = testServices()
        // One unsettled wage of 1,200, written straight through the DAO, is what the dashboard
        // counts as "1 مورد".
        runBlocking { services.repo.db.sewingAssignmentDao().insertWage(TailorWage(tailorLabel = "[1] کریم", amount = 1_200)) }
        setContent { App(services, desk(Routes.POST_LOGIN)) }
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("1 مورد")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("کارمزد تسویه‌نشده خیاط‌ها").assertExists()
    }

    @Test fun reportsLedgerAndAuditOpen() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val nav = desk(Routes.REPORTS)
        setContent { App(testServices(), nav) }
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("صورتِ سود و زیان", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // runOnIdle moves the Nav on the UI thread once composition is idle; each screen then
        // shows its empty-state text.
        runOnIdle { nav.go(Routes.LEDGER) }
        onNodeWithText("هنوز حسابی با طرفِ حساب ثبت نشده.").assertExists()
        runOnIdle { nav.go(Routes.AUDIT) }
        onNodeWithText("هنوز کاری ثبت نشده.").assertExists()
    }
}
