/*
 * Logs in as the owner, opens the post-login desk and checks that the titles of the first three
 * DeskGroup entries are on screen.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.testServices
import com.brarirex.ui.nav.DeskGroup
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import org.junit.After
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class DeskTest {
    /**
     * CurrentAccess is global, so resetting it keeps this login from carrying into other tests.
     */
    @After fun logout() { CurrentAccess.value = Access.NONE }

    @Test fun deskListsItsGroups() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val nav = Nav().apply { reset(Routes.POST_LOGIN) }
        setContent { App(testServices(), nav) }
        DeskGroup.entries.take(3).forEach { onNodeWithText(it.title).assertExists() }
    }
}
