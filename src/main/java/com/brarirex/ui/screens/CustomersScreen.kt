/*
 * Lists customers from the view model, filters them by name, and opens a customer's record when a
 * card is tapped. The rows and message streams are collected as Compose state, so every change
 * redraws both the list and the add dialog. The add dialog checks its input against the same rows:
 * it offers to open a customer whose name already exists and warns when a phone number is already
 * in use. A new profile is handed to the view model only if the name is not blank and is not an
 * exact duplicate.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.platform.LocalSystemActions
import com.brarirex.ui.components.AddFab
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.NameSuggestions
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.CustomersViewModel
import com.brarirex.util.NameMatch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomersScreen(
    vm: CustomersViewModel,
    onBack: () -> Unit,
    onOpenCustomer: (Long) -> Unit,
) {
    val rows by vm.rows.collectAsState()
    val message by vm.message.collectAsState()
    val system = LocalSystemActions.current
    // Both values are held with remember, so they last across recompositions but are reset
    // whenever this screen leaves composition.
    var query by remember { mutableStateOf("") }
    var showAdd by remember { mutableStateOf(false) }

    // Add-customer dialog with name suggestions.
    if (showAdd) {
        // These fields are remembered inside the showAdd branch, so closing the dialog drops them
        // and each new dialog starts empty.
        var name by remember { mutableStateOf("") }
        var phone by remember { mutableStateOf("") }
        var address by remember { mutableStateOf("") }
        AppAlertDialog(
            onDismiss = { showAdd = false },
            title = { Text("پروفایل مشتری جدید") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = name, onValueChange = { name = it },
                        label = { Text("نام مشتری") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                    // Built from every row, not from the filtered list, so suggestions ignore the
                    // current search text.
                    val existingNames = rows.map { it.customer.name }
                    // Opens the first row whose name equals the suggestion exactly, closing the
                    // dialog first. If no row matches, nothing happens.
                    val openExisting: (String) -> Unit = { suggested ->
                        val match = rows.firstOrNull { it.customer.name == suggested }
                        if (match != null) { showAdd = false; onOpenCustomer(match.customer.id) }
                    }
                    NameSuggestions(
                        typed = name,
                        existingNames = existingNames,
                        onOpenExisting = openExisting,
                        existingHint = { "«$it» از قبل ثبت است — برای دیدنِ پرونده‌اش لمس کنید." },
                    )
                    // Each edit is passed through digitsOnly, so the duplicate check below
                    // compares the stored phone after the same step.
                    OutlinedTextField(
                        value = phone, onValueChange = { phone = digitsOnly(it) },
                        label = { Text("شماره تماس (اختیاری)") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                    // Flag when a typed phone already exists on another profile.
                    val dupPhone = if (phone.length >= 6)
                        // Runs only once at least six characters are typed, so "09121" triggers no
                        // check. Rows with no phone give null, which never equals the typed
                        // string.
                        rows.firstOrNull { it.customer.phone?.let { p -> digitsOnly(p) } == phone } else null
                    if (dupPhone != null) {
                        // Only a warning: the confirm button ignores dupPhone, so a repeated phone
                        // can still be saved.
                        Text("این شماره برای «${dupPhone.customer.name}» ثبت است.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelSmall)
                    }
                    OutlinedTextField(
                        value = address, onValueChange = { address = it },
                        label = { Text("آدرس (اختیاری)") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirm = {
                // Confirmation blocks an exact duplicate name too.
                val exactDup = NameMatch.exact(name, rows.map { it.customer.name }) != null
                TextButton(
                    onClick = { vm.addCustomer(name, phone, address); showAdd = false },
                    enabled = name.isNotBlank() && !exactDup,
                ) { Text("افزودن") }
            },
            dismiss = { TextButton(onClick = { showAdd = false }) { Text("انصراف") } },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("مشتریان") },
                navigationIcon = { HeaderIconButton(Icons.Filled.ArrowBack, "بازگشت", onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
        floatingActionButton = { AddFab("مشتری جدید", onClick = { showAdd = true }) },
    ) { pad ->
        val filtered = rows.filter {
            // The blank test uses the untrimmed query, but matching uses the trimmed one with case
            // ignored. For example, " ali " matches "Ali Reza", and a query of only spaces shows
            // every row.
            query.isBlank() || it.customer.name.contains(query.trim(), ignoreCase = true)
        }
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    label = { Text("جستجوی مشتری") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                )
            }
            // A non-null message is shown as its own item, placed below the search field and above
            // the results.
            message?.let { item { NoticeText(it) } }
            // Shows one of two texts: "none registered" when there is no query, or "nothing found"
            // when the search filters out every row.
            if (filtered.isEmpty()) item {
                EmptyState(
                    title = if (query.isBlank()) "هیچ مشتری ثبت نشده است."
                            else "موردی با این جستجو پیدا نشد.",
                )
            }
            // Rows are keyed by customer id, and LazyColumn requires these keys to be unique among
            // the items.
            items(filtered, key = { it.customer.id }) { row ->
                AppCard(
                    modifier = Modifier.clickable {
                        onOpenCustomer(row.customer.id)
                    },
                ) {
                    Text(row.customer.name, style = MaterialTheme.typography.titleMedium)
                    // The phone line and call button appear only for customers with a stored
                    // phone. The number is shown exactly as stored.
                    row.customer.phone?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.weight(1f))
                            CallButton(it, system::dial)
                        }
                    }
                    // The balance text and its color come ready-made on the row; this screen does
                    // no balance calculation.
                    Text(row.balanceText, color = row.balanceColor)
                }
            }
            // Adds 80dp of blank space after the last card, letting it scroll above the spot where
            // the floating add button sits.
            item { Spacer(Modifier.height(80.dp)) }
        }
    }
}
