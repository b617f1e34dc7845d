/*
 * Opens the guide from the owner's desk and checks that the guide's heading appears.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.testServices
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import org.junit.After
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class GuideTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    @Test fun guideOpensFromTheDesk() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val nav = Nav().apply { reset(Routes.POST_LOGIN) }
        setContent { App(testServices(), nav) }
        // The desk is a scrollable list that may not have composed the guide entry yet, so the
        // node with a scroll-to-index action is scrolled until a node with that text exists, and
        // only then is it clicked.
        onNode(hasScrollToIndexAction()).performScrollToNode(hasText("راهنما"))
        onNodeWithText("راهنما").performClick()
        onNodeWithText("راه‌حل هدف ما").assertExists()
    }
}
