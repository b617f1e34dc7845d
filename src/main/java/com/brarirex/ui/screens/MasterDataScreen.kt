/*
 * Edits the catalogue one MasterKind at a time, chosen by chips. Designs come from vm.designs and
 * are shown as cards. Every other kind comes from vm.rows as a label row with rename and delete.
 * Adding, renaming, design info and delete confirmation each open a dialog that is driven by a
 * boolean or nullable state holder, and clearing that holder closes the dialog. vm.message holds a
 * pair of text and an is-error flag; it is cleared before each new action, and only its error text
 * reaches the dialogs.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.repo.MasterKind
import com.brarirex.ui.components.AddFab
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.MasterDataViewModel

/** Master data: the catalogue (designs, sizes, work costs) and the people, one kind at a time. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MasterDataScreen(vm: MasterDataViewModel, onBack: () -> Unit) {
    var kind by remember { mutableStateOf(MasterKind.DESIGN) }
    var adding by remember { mutableStateOf(false) }
    // These three holders are passed whole to DesignCard, so a design card can open the rename,
    // info or delete dialog by setting its holder.
    val editing = remember { mutableStateOf<DesignItem?>(null) }
    val editingDesign = remember { mutableStateOf<DesignItem?>(null) }
    val deleting = remember { mutableStateOf<DesignItem?>(null) }
    var editingRow by remember { mutableStateOf<MasterRow?>(null) }
    val designs by vm.designs.collectAsState()
    val message by vm.message.collectAsState()
    // For DESIGN the SIZE flow is collected only so there is always a flow to read; the DESIGN
    // branch never shows rows. vm.rows needs an entry for each kind asked for, since getValue
    // throws on a missing key.
    val rows by vm.rows.getValue(if (kind == MasterKind.DESIGN) MasterKind.SIZE else kind).collectAsState()
    // Only error messages become the dialogs' problem; for example, a message of ("saved", false)
    // gives null.
    val problem = message?.takeIf { it.second }?.first
    // The message is cleared before the add dialog opens, so an old error is not shown inside it.
    ListScreen("اطلاعات پایه", onBack, fab = { AddFab("${kind.noun}ِ تازه") { vm.message.value = null; adding = true } }) {
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Switching kind also clears the message, because it belonged to the previous
                // kind.
                MasterKind.entries.forEach { k -> FilterChip(k == kind, { kind = k; vm.message.value = null }, label = { Text(k.title) }) }
            }
        }
        message?.let { (text, error) ->
            item { Text(text, color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
        }
        if (kind == MasterKind.DESIGN) {
            // Each design card is keyed by its id through DesignItemsKeyLookup, so a card keeps
            // its place when the list changes.
            items(
                designs.size,
                key = DesignItemsKeyLookup({ it.id }, designs),
                contentType = DesignItemsContentTypeLookup(DesignItemsNullContentType, designs),
            ) { i -> Card { DesignCard(designs[i], editing, editingDesign, deleting) } }
        } else {
            // Rows are keyed by id, so Compose needs those ids to be unique within the kind.
            items(rows.size, key = { rows[it].id }) { i ->
                val row = rows[i]
                Card {
                    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(row.label, Modifier.weight(1f))
                        TextButton(onClick = { vm.message.value = null; editingRow = row }) { Text("نام") }
                        // Unlike designs, other rows are removed at once, without the confirmation
                        // dialog.
                        IconButton(onClick = { vm.remove(kind, row.id) }) { Icon(Icons.Filled.Delete, "حذف") }
                    }
                }
            }
        }
    }
    // Sets the label of the second field per kind. null, for the other kinds, makes NameDialog
    // show the name field alone.
    val second = when (kind) {
        MasterKind.DESIGN -> "کد (اختیاری)"
        MasterKind.WORK -> "بها (افغانی)"
        MasterKind.STAFF -> "نقش (مثلاً برش)"
        else -> null
    }
    // Only WORK filters its second value to digits. The dialog closes only through the callback
    // given to vm.add, so on a failed add it stays open and shows problem.
    if (adding) NameDialog("${kind.noun}ِ تازه", "نام", "", second, "", kind == MasterKind.WORK, problem, { adding = false }) { a, b ->
        vm.add(kind, a, b) { adding = false }
    }
    // A design rename has no second field, so the second argument is ignored and only the name
    // goes to vm.rename.
    editing.value?.let { d ->
        NameDialog("نامِ «${d.title}»", "نام", d.title, null, "", false, problem, { editing.value = null }) { a, _ ->
            vm.rename(MasterKind.DESIGN, d.id, a) { editing.value = null }
        }
    }
    // digits is passed as true for every row, but it matters only when the WORK price field
    // exists. The price starts from editValue2, or empty when that is null.
    editingRow?.let { r ->
        val price = if (kind == MasterKind.WORK) "بها (افغانی)" else null
        NameDialog("نامِ «${r.editValue}»", "نام", r.editValue, price, r.editValue2.orEmpty(), true, problem, { editingRow = null }) { a, b ->
            vm.rename(kind, r.id, a, b) { editingRow = null }
        }
    }
    editingDesign.value?.let { d -> DesignInfoDialog(vm, d) { editingDesign.value = null } }
    // Confirming calls remove and closes the dialog in the same click, without waiting for any
    // result.
    deleting.value?.let { d ->
        AppAlertDialog(
            onDismiss = { deleting.value = null },
            title = { Text("حذفِ «${d.title}»؟") },
            confirm = { TextButton(onClick = { vm.remove(MasterKind.DESIGN, d.id); deleting.value = null }) { Text("حذف") } },
            dismiss = { TextButton(onClick = { deleting.value = null }) { Text("انصراف") } },
        )
    }
}

/** A design's code and shelf folder; the folders in use are offered as chips. */
@Composable
private fun DesignInfoDialog(vm: MasterDataViewModel, d: DesignItem, onDone: () -> Unit) {
    // Seeded once from d; remember has no key, so typed edits survive recomposition while the
    // dialog is open.
    var code by remember { mutableStateOf(d.code) }
    var folder by remember { mutableStateOf(d.category) }
    val folders by vm.folders.collectAsState()
    AppAlertDialog(
        onDismiss = onDone,
        title = { Text(d.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(code, { code = it }, Modifier.fillMaxWidth(), label = { Text("کدِ طرح") }, singleLine = true)
                OutlinedTextField(folder, { folder = it }, Modifier.fillMaxWidth(), label = { Text("پوشه") }, singleLine = true)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A folder chip replaces the whole folder text, not just part of it.
                    folders.forEach { f -> SuggestionChip({ folder = f }, label = { Text(f) }) }
                }
            }
        },
        confirm = { TextButton(onClick = { vm.setDesignInfo(d, code, folder); onDone() }) { Text("ذخیره") } },
        dismiss = { TextButton(onClick = onDone) { Text("انصراف") } },
    )
}

/**
 * A name and, when [secondLabel] is given, one more value ([digits]: a price), with the last
 * [error]; [onSave] gets both and closes the dialog itself when the save succeeds.
 */
@Composable
internal fun NameDialog(
    title: String,
    label: String,
    initial: String,
    secondLabel: String?,
    initialSecond: String,
    digits: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
) {
    // Both drafts are seeded from the arguments once per showing of the dialog; the caller's
    // onSave decides when it closes.
    var name by remember { mutableStateOf(initial) }
    var extra by remember { mutableStateOf(initialSecond) }
    AppAlertDialog(
        onDismiss = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
                if (secondLabel != null) OutlinedTextField(
                    extra, { extra = if (digits) digitsOnly(it) else it }, Modifier.fillMaxWidth(),
                    label = { Text(secondLabel) }, singleLine = true,
                )
                // Shows the caller's last error under the fields, so a failed save can be fixed
                // without reopening the dialog.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirm = { TextButton(onClick = { onSave(name, extra) }) { Text("ذخیره") } },
        dismiss = { TextButton(onClick = onDismiss) { Text("انصراف") } },
    )
}
