/*
 * Types per-piece costs into the quote calculator and checks the total it shows.
 */
package com.brarirex.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.brarirex.testServices
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.CurrentAccess
import org.junit.After
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class QuoteCalcTest {
    @After fun logout() { CurrentAccess.value = Access.NONE }

    @Test fun aQuoteAddsFabricWageAndOtherCostsForOnePiece() = runComposeUiTest {
        CurrentAccess.value = Access.OWNER
        val nav = Nav().apply { reset(Routes.POST_LOGIN); go(Routes.QUOTE_CALC) }
        setContent { App(testServices(), nav) }
        onNodeWithText("پارچه برای هر عدد (متر)").performTextInput("1.5")
        onNodeWithText("نرخ پارچه (هر متر)").performTextInput("400")
        onNodeWithText("مزد دوخت").performTextInput("500")
        onNodeWithText("سایر مصارف").performTextInput("130")
        // 1.5 m at 400 is 600 for fabric; adding the 500 wage and 130 other costs gives 1,230,
        // shown in Persian digits inside a longer text, hence the substring match.
        onNodeWithText("۱۲۳۰ ؋", substring = true).assertExists()
    }
}
