/*
 * Drives AuthViewModel directly to test PIN login and its lockout, then goes through the UI to
 * check that a user limited to sales sees only sales entries and that Nav refuses a route the user
 * lacks.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.testServices
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.AuthViewModel
import com.brarirex.ui.vm.CurrentAccess
import com.brarirex.ui.vm.Feature
import com.brarirex.ui.vm.LoginPerson
import com.brarirex.ui.vm.PinLockout
import org.junit.After
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class LoginTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    @Test fun rightAndWrongPinAndLockout() {
        var now = 1_000_000L
        // The clock is a lambda over the local now, so the test can move time forward without
        // waiting.
        val auth = AuthViewModel(testServices().settings) { now }
        // Setting the owner's PIN also logs the owner in, hence the manager check that follows.
        auth.setOwnerPin("1234", "1234")
        assertTrue(CurrentAccess.value.isManager)
        auth.logout()
        assertFalse(auth.login(LoginPerson.OWNER_ID, "9999"))
        assertEquals(Access.NONE, CurrentAccess.value)
        // The wrong try above plus FREE_TRIES - 1 more makes FREE_TRIES failures in a row.
        repeat(PinLockout.FREE_TRIES - 1) { auth.login(LoginPerson.OWNER_ID, "9999") }
        // Locked now: even the right PIN is refused until the wait is over.
        assertFalse(auth.login(LoginPerson.OWNER_ID, "1234"))
        // Moving the clock on by exactly FIRST_LOCK_MS ends the first lockout.
        now += PinLockout.FIRST_LOCK_MS
        assertTrue(auth.login(LoginPerson.OWNER_ID, "1234"))
        assertTrue(auth.ui.value.loggedIn)
    }

    @Test fun salesUserSeesSalesAndIsRefusedPayroll() = runComposeUiTest {
        val services = testServices()
        val auth = AuthViewModel(services.settings)
        auth.setOwnerPin("1234", "1234")
        // Sara is saved with only the SALES feature; the owner is not among users, so single()
        // finds her after logout.
        auth.saveUser(null, "Sara", "5555", setOf(Feature.SALES))
        auth.logout()
        assertTrue(auth.login(auth.users.value.single().id, "5555"))
        val nav = Nav().apply { reset(Routes.POST_LOGIN) }
        setContent { App(services, nav) }
        onNodeWithText("فروشِ نو").assertExists()
        onNodeWithText("حقوق کارکنان").assertDoesNotExist()
        // Nav.go reports whether the move was allowed: false for payroll, true for a new sale.
        assertFalse(nav.go(Routes.PAYROLL))
        assertTrue(nav.go(Routes.NEW_SALE))
    }
}
