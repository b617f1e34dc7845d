/*
 * Drives the whole App composable as an owner, types a shop name padded with spaces on the profile
 * form, presses save, and checks both the on-screen confirmation and the value stored in the
 * services' settings. Access lives in a global that is set before the content is composed and
 * cleared after each test.
 */
package com.brarirex.ui.system

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.testServices
import com.brarirex.ui.App
import com.brarirex.ui.nav.DeskSection
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import org.junit.After
import org.junit.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class ShopProfileTest {
    /**
     * CurrentAccess is shared global state, so it goes back to NONE after every test and no later
     * test starts logged in.
     */
    @After fun logout() { CurrentAccess.value = Access.NONE }

    @Test fun theShopNameIsSavedForInvoices() = runComposeUiTest {
        // Set before setContent so the first composition already sees owner access.
        CurrentAccess.value = Access.OWNER
        val services = testServices()
        // Resetting to POST_LOGIN and then opening the section shows the profile form on the first
        // frame, with no clicks needed to reach it.
        val nav = Nav().apply { reset(Routes.POST_LOGIN); open(DeskSection.ShopProfile) }
        setContent { App(services, nav) }
        onNodeWithText("نام کارگاه").performTextInput(" خیاطیِ نور ")
        onNodeWithText("ذخیره").performClick()
        onNodeWithText("ذخیره شد").assertExists()
        // The typed text has a space at each end and the stored name has none, so saving trims it.
        assertEquals("خیاطیِ نور", CompanyPrefs.shopName(services.settings))
    }
}
