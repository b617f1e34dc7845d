/*
 * Edits the shop profile: the name, phone and address each start from the CompanyPrefs value read
 * on first composition. Each is held in remembered state and passed, with a saved flag, to
 * ShopProfileFormContent.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.AppScreen

/** The shop's name, phone and address as invoices and receipts print them. */
@Composable
fun ShopProfileScreen(settings: Settings, onBack: () -> Unit) {
    val name = remember { mutableStateOf(CompanyPrefs.shopName(settings)) }
    val phone = remember { mutableStateOf(CompanyPrefs.phone(settings)) }
    val address = remember { mutableStateOf(CompanyPrefs.address(settings)) }
    // The saved flag starts false each time the screen enters composition.
    val saved = remember { mutableStateOf(false) }
    AppScreen(title = "پروفایل کارگاه", onBack = onBack) {
        ShopProfileFormContent(settings, name, saved, phone, address)
    }
}
