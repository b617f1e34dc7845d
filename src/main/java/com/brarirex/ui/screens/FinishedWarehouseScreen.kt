/*
 * Renders the finished-goods warehouse screen and its dialogs. Every view-model flow is collected
 * as Compose state. The list shows folders, then the items of the one open folder, then recent
 * sales. Each dialog (sell, rename, count, return, scan, label print, opening stock) is driven by
 * a nullable target or a boolean flag: a non-null value shows it, and confirming calls one
 * view-model method and sets the state back to null or false. The top-level helpers at the end
 * read and write `State`/`MutableState` holders and repeat the scan and opening-stock steps
 * outside the composable.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarirex.data.StockLabel
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.platform.LocalCodeScanner
import com.brarirex.platform.LocalDocs
import com.brarirex.platform.LocalPhotos
import com.brarirex.platform.LocalSystemActions
import com.brarirex.prefs.LocalSettings
import com.brarirex.ui.components.AddFab
import com.brarirex.ui.components.NameSuggestions
import com.brarirex.ui.components.QrImage
import com.brarirex.ui.components.SinglePhotoPicker
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.isShortage
import com.brarirex.ui.format.stockText
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.FinishedSaleViewModel
import com.brarirex.ui.vm.StockScan
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brarirex.data.ProductInsights
import com.brarirex.data.StockFolders
import com.brarirex.ui.vm.FinishedSaleUi

/**
 * The three invoice parameters default to a no-op and zero. `invoiceCount` is only shown in the
 * invoice button's label, and `onAddToInvoice` is handed to each `StockRow`. The opt-in allows
 * experimental Material 3 APIs inside this function.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinishedWarehouseScreen(
    vm: FinishedSaleViewModel,
    onBack: () -> Unit,
    onOpenInvoice: () -> Unit = {},
    onAddToInvoice: (FinishedStock) -> Unit = {},
    invoiceCount: Int = 0,
) {
    // `collectAsState()` with no initial value only exists for `StateFlow`, so each of these
    // view-model fields is a `StateFlow`. Any emission recomposes the readers of that value.
    val customerHistory by vm.customerNames.collectAsState()
    val photos = LocalPhotos.current
    val items by vm.items.collectAsState()
    val folders by vm.folders.collectAsState()
    val insights by vm.insights.collectAsState()
    val system = LocalSystemActions.current
    val settings = LocalSettings.current
    val recentSales by vm.recentSales.collectAsState()
    val ui by vm.ui.collectAsState()
    val wallet by vm.wallet.collectAsState()
    val bank by vm.bank.collectAsState()
    // `busy` only gates the count confirm button and the opening-stock dialog's confirm. The sell
    // and return confirm buttons do not read it.
    val busy by vm.busy.state.collectAsState()
    // Each target opens its dialog while non-null, and writing null closes it. These use plain
    // `remember`, so an open dialog does not survive the activity being recreated.
    var sellTarget by remember { mutableStateOf<FinishedStock?>(null) }
    var returnTarget by remember { mutableStateOf<FinishedSale?>(null) }
    var countTarget by remember { mutableStateOf<FinishedStock?>(null) }
    var editTarget by remember { mutableStateOf<FinishedStock?>(null) }
    // While true, `OpeningFinishedDialog` is composed. Setting it false removes the dialog, which
    // drops its typed fields.
    var addingOpening by remember { mutableStateOf(false) }

    // Scan a shelf label to look an item up.
    val scan by vm.scan.collectAsState()
    // `showScan` shows the scan dialog, `scanCode` is the text in its code field, and `scanFailed`
    // holds an error reported by the camera scanner.
    var showScan by remember { mutableStateOf(false) }
    var scanCode by remember { mutableStateOf("") }
    var scanFailed by remember { mutableStateOf<String?>(null) }

    // Printing one item's QR shelf label.
    var labelTarget by remember { mutableStateOf<FinishedStock?>(null) }
    // `printingLabel` is true from the print click until `docs.printLabel` returns, and it
    // disables the print button meanwhile. `labelError` holds the message of a failed outcome.
    var printingLabel by remember { mutableStateOf(false) }
    var labelError by remember { mutableStateOf<String?>(null) }
    val docs = LocalDocs.current
    // Click handlers are not suspend contexts, so the print coroutine is launched here. The scope
    // belongs to the whole screen, not to the label dialog, so a print keeps running after that
    // dialog is dismissed.
    val labelScope = rememberCoroutineScope()
    // Attached to the scan code field through `focusRequester`. It is only asked for focus from an
    // effect, which runs after composition, when the field is already attached.
    val scanFocus = remember { FocusRequester() }

    // Camera scanning, when the platform offers a scanner.
    val scanner = LocalCodeScanner.current
    // With no platform scanner, `startScan` is null and the dialog's camera button is hidden. On
    // success the read code is copied into the field, any old error is cleared, the dialog opens
    // and the code is looked up. On error only the message is stored and the dialog is opened so
    // it can be seen.
    val startScan = scanner?.rememberStart(
        "برچسبِ کالا",
        { code ->
            scanCode = code
            scanFailed = null
            showScan = true
            vm.scanCode(code)
        },
        { error ->
            scanFailed = error
            showScan = true
        },
    )

    // The dialog's confirm passes values that are already trimmed and parsed. `addOpening` is
    // called before the flag is cleared, in the same click.
    if (addingOpening) {
        OpeningFinishedDialog(
            busy,
            { addingOpening = false },
        ) { name, size, qty, cost, note ->
            vm.addOpening(name, size, qty, cost, note)
            addingOpening = false
        }
    }

    // Folders are matched by name: null means the folder list is shown, and a name means that
    // folder's items are shown.
    var openFolder by remember { mutableStateOf<String?>(null) }

    // If the open folder is no longer in the list, go back to the folder list.
    LaunchedEffect(folders, openFolder) {
        val location = openFolder ?: return@LaunchedEffect
        if (folders.none { it.name == location }) openFolder = null
    }

    // Only used when a folder is open; with none open this is an empty list. Keyed on the collected
    // items and folders, so an edited item shows its new name at once.
    val shown = remember(items, folders, openFolder) { openFolder?.let(vm::itemsOf).orEmpty() }

    // Sell a quantity of one item, priced per piece.
    sellTarget?.let { target ->
        var qty by remember(target.id) { mutableStateOf("") }
        // All sell fields are keyed on `target.id`, so switching straight to another item starts
        // with blank fields. Closing the dialog also drops them, because this block leaves
        // composition.
        var price by remember(target.id) { mutableStateOf("") }
        var customer by remember(target.id) { mutableStateOf("") }
        var tendered by remember(target.id) { mutableStateOf("") }
        var discount by remember(target.id) { mutableStateOf("") }
        // The prepayment is applied by default and can only be turned off through the checkbox
        // shown further down.
        var usePrepayment by remember(target.id) { mutableStateOf(true) }
        // The customer's earlier prepayment is looked up whenever the name changes.
        LaunchedEffect(customer) { vm.lookupPrepay(customer) }
        // The effect above calls `lookupPrepay` on every change to the customer text, including
        // once with the empty name when the dialog opens. The figure shown and used below is
        // `ui.prepayOfCustomer`, whatever the view model last stored there.
        AppAlertDialog(
            onDismiss = { sellTarget = null },
            title = { Text("فروش «${target.name}»") },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The stock line adds the size only when it is not blank, and it turns the
                    // error colour when `isShortage(target.qty)` holds.
                    Text(
                        stockText(target.qty) + if (target.size.isBlank()) "" else " • سایز ${target.size}",
                        color = if (isShortage(target.qty)) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Only a warning is shown; selling stays possible while the item is in
                    // shortage.
                    if (isShortage(target.qty)) {
                        Text(
                            "این طرح کسری دارد. فروشِ تازه کسری را بیشتر می‌کند؛ با ورودِ بعدیِ همین کالا خودش تسویه می‌شود.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // The item's photo can be replaced or cleared from inside the sell dialog.
                    // Both actions go through `vm.setPhoto` with a callback that deletes a file
                    // through the platform photo store. Clearing passes an empty file name.
                    SinglePhotoPicker(
                        target.photoFile,
                        true,
                        { picked -> vm.setPhoto(target, picked) { photos.delete(it) } },
                        { vm.setPhoto(target, "") { photos.delete(it) } },
                    )
                    // Quantity, price and discount keep only what `digitsOnly` returns. Anything
                    // `toIntOrNull`/`toLongOrNull` cannot parse counts as 0 in the arithmetic
                    // below.
                    OutlinedTextField(
                        value = qty, onValueChange = { qty = digitsOnly(it) },
                        label = { Text("تعداد (عدد)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = price, onValueChange = { price = digitsOnly(it) },
                        label = { Text("قیمتِ هر عدد (افغانی)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = discount, onValueChange = { discount = digitsOnly(it) },
                        label = { Text("تخفیف از جمع (اختیاری، افغانی)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The customer name is free text and is not trimmed here. Picking a suggestion
                    // below sets the same state, which also triggers a new prepayment lookup.
                    OutlinedTextField(
                        value = customer, onValueChange = { customer = it },
                        label = { Text("خریدار (اختیاری)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    NameSuggestions(customer, customerHistory, onPick = { customer = it })
                    // The confirm button repeats this same arithmetic from the same state, so the
                    // submitted figures match the preview. `vm.sell` receives count, unit price,
                    // customer, cash part, held prepayment and discount. The credit part is not
                    // passed separately.
                    val sellCount = qty.toIntOrNull() ?: 0
                    val sellPrice = price.toLongOrNull() ?: 0L
                    // `Int` times `Long` gives a `Long`. Example: 3 pieces at 500 give a gross of
                    // 1500.
                    val gross = sellCount * sellPrice
                    // The discount is clamped to the range 0 to gross, so the total can never go
                    // negative. With gross 1500, a discount of 200 gives 1300, while a discount of
                    // 2000 is cut to 1500 and the total becomes 0.
                    val cut = (discount.toLongOrNull() ?: 0L).coerceIn(0L, gross)
                    val saleTotal = gross - cut
                    // The total line is only shown once both quantity and price are positive.
                    if (sellCount > 0 && sellPrice > 0) {
                        Text(
                            if (cut > 0) "جمع فروش: ${afn(saleTotal)} (پس از ${afn(cut)} تخفیف)"
                            else "جمع فروش: ${afn(saleTotal)}",
                            color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // The prepayment used is capped at the sale total. With total 1300, a
                    // prepayment of 400 holds 400, and a prepayment of 2000 holds only 1300.
                    // Unchecking the box holds 0.
                    val held = if (usePrepayment) minOf(ui.prepayOfCustomer, saleTotal) else 0L
                    // The checkbox is hidden when either figure is zero. In that case `held` is
                    // already 0, because the min of 0 and anything non-negative is 0.
                    if (ui.prepayOfCustomer > 0 && saleTotal > 0) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Checkbox(checked = usePrepayment, onCheckedChange = { usePrepayment = it })
                            Text(
                                "بیعانهٔ قبلی: ${afn(ui.prepayOfCustomer)} — کم شود",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // The cash field and the split summary only appear for a positive total. The
                    // confirm button still submits a zero total.
                    if (saleTotal > 0) {
                        OutlinedTextField(
                            value = tendered, onValueChange = { tendered = digitsOnly(it) },
                            label = { Text("نقد اخذشده (افغانی، خالی = تمام نقد)") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Split what is still owed into cash and credit; an empty
                        // field means all of it is paid in cash.
                        val owed = saleTotal - held
                        // Example with owed 900: a blank field gives cash 900 and credit 0, "600"
                        // gives cash 600 and credit 300, and "5000" is clamped to 900.
                        val cashPart = tendered.toLongOrNull()?.coerceIn(0L, owed) ?: owed
                        val debtPart = owed - cashPart
                        // The summary lists held prepayment only when positive, always lists cash,
                        // and lists the remaining credit only when positive. It turns the error
                        // colour whenever credit is left.
                        Text(
                            buildString {
                                if (held > 0) append("از بیعانه ${afn(held)} • ")
                                append("نقد ${afn(cashPart)}")
                                if (debtPart > 0) append(" • باقی‌ماندهٔ طلب ${afn(debtPart)}")
                            },
                            color = if (debtPart > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirm = {
                TextButton(onClick = {
                    val sellCount = qty.toIntOrNull() ?: 0
                    val sellPrice = price.toLongOrNull() ?: 0L
                    val gross = sellCount * sellPrice
                    val cut = (discount.toLongOrNull() ?: 0L).coerceIn(0L, gross)
                    val saleTotal = gross - cut
                    val held = if (usePrepayment) minOf(ui.prepayOfCustomer, saleTotal) else 0L
                    val owed = saleTotal - held
                    vm.sell(target, sellCount, sellPrice, customer, tendered.toLongOrNull()?.coerceIn(0L, owed) ?: owed, held, cut)
                    sellTarget = null
                }) { Text("ثبت") }
            },
            dismiss = { TextButton(onClick = { sellTarget = null }) { Text("لغو") } },
        )
    }

    // Editing renames an item; its quantity and cost stay as they are.
    editTarget?.let { target ->
        var newName by remember(target.id) { mutableStateOf(target.name) }
        // Both fields start from the item's current values and are keyed on its id. Save is
        // enabled only for a non-blank name, and the size may be left blank. `vm.rename` receives
        // the text untrimmed.
        var newSize by remember(target.id) { mutableStateOf(target.size) }
        AppAlertDialog(
            onDismiss = { editTarget = null },
            title = { Text("ویرایشِ کالا") },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = newName, onValueChange = { newName = it },
                        label = { Text("نام") }, singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = newSize, onValueChange = { newSize = it },
                        label = { Text("سایز (۷۰، ۷۵ … یا موجود، خالی = بی‌سایز)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The reprint button below sets `editTarget` to null before setting
                    // `labelTarget`, so the edit dialog closes and the label dialog replaces it.
                    // Any unsaved name or size edits are lost.
                    Text(
                        "موجودی و بهای تمام‌شده همان می‌مانند؛ فروش‌های گذشته نامِ خودشان را دارند.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // Opens the shelf label of this item for reprinting.
                    TextButton(
                        onClick = {
                            editTarget = null
                            labelTarget = target
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("چاپِ برچسب") }
                }
            },
            confirm = {
                TextButton(
                    onClick = {
                        vm.rename(target, newName, newSize)
                        editTarget = null
                    },
                    enabled = newName.isNotBlank(),
                ) { Text("ذخیره") }
            },
            dismiss = { TextButton(onClick = { editTarget = null }) { Text("لغو") } },
        )
    }

    // Counting a shelf corrects the recorded quantity to what is really there.
    countTarget?.let { target ->
        var nextQty by remember(target.id) { mutableStateOf(target.qty.toString()) }
        var note by remember(target.id) { mutableStateOf("") }
        // `entered` is null when the field is empty or not a valid `Int`. The field then shows an
        // error, and the confirm button stays disabled.
        val entered = nextQty.toIntOrNull()
        // Example: recorded 10, entered 7 gives a delta of -3. An empty field falls back to the
        // recorded quantity and gives 0. Confirm needs `entered` to be non-null, the delta to be
        // non-zero and `busy` to be false, so re-entering the current count cannot be submitted.
        val delta = (entered ?: target.qty) - target.qty
        AppAlertDialog(
            onDismiss = { countTarget = null },
            title = { Text("شمارش «${target.name}»") },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The recorded quantity, optional size and per-piece `avgCost` are shown so
                    // the new count can be compared before saving.
                    Text(
                        buildString {
                            append("در انبار ثبت است: ")
                            append(fa(target.qty)).append(" عدد")
                            if (target.size.isNotBlank()) append(" • سایز ").append(target.size)
                            append(" • بهای هر عدد ").append(afn(target.avgCost))
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    OutlinedTextField(
                        value = nextQty,
                        onValueChange = { nextQty = digitsOnly(it) },
                        label = { Text("چند عدد واقعاً در انبار هست") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                        isError = entered == null,
                    )
                    OutlinedTextField(
                        value = note,
                        onValueChange = { note = it },
                        label = { Text("یادداشت (اختیاری)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Only shown for a real change: a negative delta gets the error colour and a
                    // shortage message, and a positive delta shows the per-piece cost the added
                    // pieces are valued at.
                    if (delta != 0 && entered != null) {
                        Text(
                            if (delta < 0)
                                fa(-delta) + " عدد کم می‌شود — بهایش به هزینهٔ کسری می‌رود، پس دفتر و انبار با هم می‌خوانند."
                            else
                                fa(delta) + " عدد اضافه می‌شود، با بهای هر عدد " + afn(target.avgCost) + ".",
                            color = if (delta < 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // Shown only when exactly zero is entered. Zero is still a valid count and can
                    // be confirmed if the recorded quantity is not already zero.
                    if (entered == 0) {
                        Text(
                            "با صفر شدن، این کالا از فهرستِ انبار برداشته می‌شود. تاریخچهٔ فروش‌هایش سرِ جایش می‌مانَد.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            confirm = {
                TextButton(
                    enabled = entered != null && delta != 0 && !busy,
                    onClick = {
                        vm.recount(target, entered ?: target.qty, note)
                        countTarget = null
                    },
                ) { Text("ثبت") }
            },
            dismiss = { TextButton(onClick = { countTarget = null }) { Text("لغو") } },
        )
    }

    // Returning part or all of a recent sale, refunded in cash or kept as the
    // customer's credit.
    returnTarget?.let { target ->
        var qty by remember(target.id) { mutableStateOf(target.returnableQty.toString()) }
        // The quantity starts at the full `returnableQty`, and the refund defaults to cash.
        var cash by remember(target.id) { mutableStateOf(true) }
        // `box` is one of the two string tags `"WALLET"` or `"BANK"` and is passed as-is to
        // `vm.returnSale`. It keeps its value when credit is chosen, and `cash` tells the view
        // model which applies.
        var box by remember(target.id) { mutableStateOf("WALLET") }
        // A blank field counts as 0, which is outside the valid range. The confirm button is
        // disabled until the quantity is between 1 and `returnableQty`.
        val returnQty = qty.toIntOrNull() ?: 0
        AppAlertDialog(
            onDismiss = { returnTarget = null },
            title = { Text("برگشت از فروش «${target.productName}»") },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The sale code, sold quantity and unit price are always listed. Earlier
                    // returns are only mentioned when `returnedQty` is positive.
                    Text(
                        buildString {
                            append("فروش ").append(target.code).append(" • ").append(fa(target.qty)).append(" عدد")
                            append(" • هر عدد ").append(afn(target.unitPrice))
                            if (target.returnedQty > 0) append(" • قبلاً ").append(fa(target.returnedQty)).append(" عدد برگشته")
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Example with 5 returnable: "7" and "0" both mark the field as an error and
                    // disable confirm, while "3" is accepted.
                    OutlinedTextField(
                        value = qty,
                        onValueChange = { qty = digitsOnly(it) },
                        label = { Text("تعداد (حداکثر ${fa(target.returnableQty)})") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                        isError = returnQty !in 1..target.returnableQty,
                    )
                    // The refund preview is worked out even for an out-of-range quantity, for
                    // example 7 × 250 = 1750. `coerceAtLeast(0)` keeps it from ever showing a
                    // negative amount.
                    Text(
                        "مبلغ برگشتی: ${afn(returnQty.coerceAtLeast(0) * target.unitPrice)}",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    HorizontalDivider(thickness = 0.5.dp)
                    // These two chips are mutually exclusive: each one's `selected` flag is the
                    // opposite of the other's.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        FilterChip(
                            selected = cash,
                            onClick = { cash = true },
                            label = { Text("نقد") },
                        )
                        FilterChip(
                            selected = !cash,
                            onClick = { cash = false },
                            label = { Text("بستانکار") },
                        )
                    }
                    // With cash selected, the current wallet and bank balances are shown on the
                    // chips so the refund source can be chosen against them.
                    if (cash) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            FilterChip(
                                selected = box == "WALLET",
                                onClick = { box = "WALLET" },
                                label = { Text("دخل ${afn(wallet)}") },
                            )
                            FilterChip(
                                selected = box == "BANK",
                                onClick = { box = "BANK" },
                                label = { Text("بانک ${afn(bank)}") },
                            )
                        }
                    } else {
                        // With credit chosen, no balance is shown; the amount is left on the
                        // customer's account.
                        Text(
                            "مبلغ به‌صورت بستانکاری روی حساب مشتری می‌ماند و بعداً قابل تسویه است.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            confirm = {
                TextButton(
                    enabled = returnQty in 1..target.returnableQty,
                    onClick = {
                        vm.returnSale(target, returnQty, cash, box)
                        returnTarget = null
                    },
                ) { Text("ثبت") }
            },
            dismiss = { TextButton(onClick = { returnTarget = null }) { Text("لغو") } },
        )
    }

    // Closing the scan dialog also drops the last reading and its error.
    fun closeScan() {
        // The typed `scanCode` is kept. The top-bar scan button clears it when the dialog is
        // opened again.
        showScan = false
        vm.clearScan()
        scanFailed = null
    }

    // The dialog stays open after a lookup and shows the `scan` result under the field. Several
    // codes can be checked in a row.
    if (showScan) {
        AppAlertDialog(
            onDismiss = { closeScan() },
            title = { Text("اسکنِ برچسبِ کالا") },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Without a camera scanner the code field takes the focus.
                    if (scanner == null) {
                        // This block is only composed while `showScan` is true, so the effect
                        // starts each time the dialog opens and asks for focus once.
                        LaunchedEffect(showScan) {
                            if (showScan) scanFocus.requestFocus()
                        }
                    }
                    Text(
                        "برچسبِ قفسه را اسکن کن یا کدِ زیرِ QR را بنویس تا بهای تمام‌شدهٔ فی‌عددش دیده شود.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // `vm.clearScan()` runs before the camera starts, so a previous result is not
                    // shown next to the new reading.
                    startScan?.let { scanNow ->
                        Button(
                            onClick = { vm.clearScan(); scanNow() },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("اسکن") }
                    }
                    // The label changes when a camera scanner exists, showing that typing is then
                    // the fallback.
                    OutlinedTextField(
                        value = scanCode,
                        onValueChange = { scanCode = it },
                        label = { Text(if (startScan != null) "یا کدِ برچسب را بنویس" else "کدِ برچسب") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().focusRequester(scanFocus),
                    )
                    // Only camera errors land here. A typed code that does not match is reported
                    // through the `scan` result below.
                    scanFailed?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                    // A null result shows nothing. `Found` shows name, quantity, optional size and
                    // per-piece cost. `NotStock` and `NotFound` show their own error lines.
                    when (val found = scan) {
                        null -> Unit
                        is StockScan.Found -> Card(
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            val item = found.stock
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(item.name, fontWeight = FontWeight.SemiBold)
                                Text("موجودی: ${fa(item.qty)} عدد" + if (item.size.isBlank()) "" else " • سایز ${item.size}")
                                Text("بهای هر عدد: ${afn(item.avgCost)}")
                                // This sets `showScan` to false directly rather than calling
                                // `closeScan`, so the view model's scan result and any camera
                                // error stay set while the label dialog is open.
                                TextButton(onClick = {
                                    showScan = false
                                    labelTarget = item
                                }) { Text("چاپِ برچسب") }
                            }
                        }
                        // This branch and the next name objects without `is`, so they are matched
                        // by equality rather than by type.
                        StockScan.NotStock -> Text(
                            "این کدْ برچسبِ کالا نیست.",
                            color = MaterialTheme.colorScheme.error,
                        )
                        StockScan.NotFound -> Text(
                            "کالایی با این کد در انبار نماند.",
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            },
            confirm = {
                TextButton(onClick = {
                    if (scanCode.isNotBlank()) {
                        // A blank code is ignored. Otherwise the old camera error is cleared
                        // before the lookup, so only the new result shows.
                        scanFailed = null
                        vm.scanCode(scanCode)
                    }
                }) { Text("ثبت") }
            },
            dismiss = { TextButton(onClick = { closeScan() }) { Text("بستن") } },
        )
    }

    // The label dialog can be opened from the edit dialog or from a scan result. Both paths clear
    // their own dialog state first.
    labelTarget?.let { target ->
        AppAlertDialog(
            onDismiss = { labelTarget = null; labelError = null },
            title = { Text("برچسبِ قفسه") },
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The token is built from the item id alone and is rebuilt on every
                    // recomposition. The same string drives the QR image and the text printed
                    // under it.
                    val token = StockLabel.encode(target.id)
                    Text(target.name + if (target.size.isBlank()) "" else " • سایز ${target.size}",
                        fontWeight = FontWeight.SemiBold)
                    QrImage(token)
                    // The code is printed under the QR so it can also be typed
                    // into the scan field.
                    Text(token, style = MaterialTheme.typography.labelMedium)
                    Text(
                        "این برچسب را چاپ کن و روی قفسه بچسبان. بها روی برچسب نیست؛ فقط بعد از اسکن داخلِ اپ دیده می‌شود.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // Shown until the next print attempt or until the dialog closes, since both
                    // paths set `labelError` to null.
                    labelError?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                    }
                }
            },
            confirm = {
                TextButton(
                    enabled = !printingLabel,
                    onClick = {
                        printingLabel = true
                        labelError = null
                        labelScope.launch {
                            // `printingLabel` was set true before the launch, and `labelError` was
                            // cleared. Both are written again here after `printLabel` returns,
                            // even if the dialog was closed in the meantime.
                            val outcome = docs.printLabel(target, settings)
                            printingLabel = false
                            // A successful outcome leaves no message. A failed one shows
                            // `outcome.message`.
                            if (outcome.ok) labelError = null else labelError = outcome.message
                        }
                    },
                ) { Text(if (printingLabel) "در حال چاپ…" else "چاپ") }
            },
            dismiss = { TextButton(onClick = { labelTarget = null; labelError = null }) { Text("لغو") } },
        )
    }

    // The top-bar scan action clears the typed code and the last result before opening the dialog.
    // The floating button only raises `addingOpening`.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("انبار فروش") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("برگشت") }
                },
                actions = {
                    TextButton(onClick = { scanCode = ""; vm.clearScan(); showScan = true }) { Text("اسکن") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
        floatingActionButton = {
            AddFab("کالای موجود") { addingOpening = true }
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A message from the view model is always the first row, above everything else
            // including the empty-state text.
            ui.message?.let { msg -> item { Text(msg, color = MaterialTheme.colorScheme.error) } }

            // With no items, the invoice button, insights, folders and item rows are all skipped.
            // Recent sales below are still listed.
            if (items.isEmpty()) {
                item {
                    Text(
                        "کالایی نیست",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
            } else {
                item {
                    Button(onClick = onOpenInvoice, modifier = Modifier.fillMaxWidth()) {
                        Text("فاکتور (${fa(invoiceCount)})")
                    }
                }
                item { HorizontalDivider() }

                // Insights only appear at the folder-list level and disappear while a folder is
                // open.
                if (openFolder == null && insights.isNotEmpty()) item(key = "insights") {
                    InsightsCard(system, insights, settings)
                }

                // The header is always present. Its back action only clears `openFolder` and does
                // not leave the screen.
                item { FolderHeader(openFolder) { openFolder = null } }

                // Folder rows are keyed by name, and `LazyColumn` throws on duplicate keys, so
                // folder names must be unique. The same names identify the open folder.
                if (openFolder == null) {
                    items(folders, key = { it.name }) { folder ->
                        FolderRow(folder) { openFolder = folder.name }
                    }
                    item { HorizontalDivider() }
                }

                // Items are listed only inside an open folder.
                items(if (openFolder == null) emptyList() else shown, key = { it.id }) { item ->
                    StockRow(
                        item,
                        onAddToInvoice = onAddToInvoice,
                        onSell = { sellTarget = it },
                        onCount = { countTarget = it },
                        onEdit = { editTarget = it },
                    )
                }
            }

            // Recent sales are listed whether or not a folder is open. Tapping a row opens the
            // return dialog for that sale.
            if (recentSales.isNotEmpty()) {
                item { HorizontalDivider() }
                // Sale ids and stock ids both count from 1: a prefix keeps the keys of the one list apart.
                items(recentSales, key = { "sale-${it.id}" }) { sale -> SaleRow(sale) { returnTarget = sale } }
            }
            // A closing divider is always added, even when the list above is empty.
            item { HorizontalDivider() }
        }
    }
}

// Dialog for recording finished goods that are already in the warehouse as an opening count.
@Composable
private fun OpeningFinishedDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String, String, Int, Long, String) -> Unit,
) {
    // These fields have no keys. They start blank each time the dialog is composed, because
    // closing it removes this function from composition.
    var name by remember { mutableStateOf("") }
    var size by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    var cost by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // A blank or unparseable quantity counts as 0 and blocks confirmation.
    val qtyNum = qty.toIntOrNull() ?: 0
    // Example: name "X", quantity "0" stays disabled, while quantity "5" with an empty cost is
    // allowed and sends cost 0. The check repeats on each recomposition, so a `busy` change
    // disables the button at once.
    val canConfirm = name.isNotBlank() && qtyNum > 0 && !busy

    AppAlertDialog(
        onDismiss = onDismiss,
        title = { Text("افتتاحیهٔ انبار تولید") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "برای کالای آماده‌ای که همین حالا در انبار است ولی در اپ ثبت نشده. این تولید نیست و پولی جابه‌جا نمی‌کند؛ شمارشِ شروع است. کالایی که در کارگاه دوخته می‌شود خودش از مرحلهٔ «نظارت» وارد می‌شود.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedTextField(
                    value = name, onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text("نام کالا") },
                )
                // Size and quantity share the row through equal weights. The 4 dp spacer adds to
                // the row's 8 dp arrangement spacing.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedTextField(
                        value = size, onValueChange = { size = it },
                        modifier = Modifier.weight(1f), singleLine = true, label = { Text("سایز") },
                    )
                    Spacer(Modifier.width(4.dp))
                    OutlinedTextField(
                        value = qty, onValueChange = { qty = digitsOnly(it) },
                        modifier = Modifier.weight(1f), singleLine = true,
                        label = { Text("تعداد (عدد)") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                }
                // An empty cost field is allowed and is sent as 0 by the confirm button, which
                // also trims name, size and note.
                OutlinedTextField(
                    value = cost, onValueChange = { cost = digitsOnly(it) },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text("هزینهٔ هر تکه (افغانی)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(
                    value = note, onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text("توضیح یا منبع (اختیاری)") },
                )
            }
        },
        confirm = {
            TextButton(
                onClick = {
                    onConfirm(
                        name.trim(), size.trim(), qtyNum,
                        cost.toLongOrNull() ?: 0L, note.trim(),
                    )
                },
                enabled = canConfirm,
            ) { Text("ثبت در بودجهٔ تولید") }
        },
        dismiss = { TextButton(onClick = onDismiss) { Text("انصراف") } },
    )
}

/**
 * Each reader returns `.value` of the holder it is given. Called during composition, that read
 * subscribes the caller to changes, just as the `by` delegates in the screen do.
 */
private fun readCustomerNames(customerNames: State<List<String>>): List<String> = customerNames.value

private fun readItems(items: State<List<FinishedStock>>): List<FinishedStock> = items.value

private fun readFolders(folders: State<List<StockFolders.Folder>>): List<StockFolders.Folder> = folders.value

fun readInsights(insights: State<ProductInsights.Summary>): ProductInsights.Summary = insights.value

private fun readSales(sales: State<List<FinishedSale>>): List<FinishedSale> = sales.value

fun readUi(ui: State<FinishedSaleUi>): FinishedSaleUi = ui.value

fun readWallet(wallet: State<Long>): Long = wallet.value

fun readBank(bank: State<Long>): Long = bank.value

private fun readBusy(busy: State<Boolean>): Boolean = busy.value

private fun readSellTarget(sellTarget: MutableState<FinishedStock?>): FinishedStock? = sellTarget.value

/**
 * Writing `.value` on a `MutableState` schedules recomposition of every reader. Passing null to a
 * target holder closes the matching dialog in the screen.
 */
fun writeSellTarget(sellTarget: MutableState<FinishedStock?>, stock: FinishedStock?) {
    sellTarget.value = stock
}

private fun readReturnTarget(returnTarget: MutableState<FinishedSale?>): FinishedSale? = returnTarget.value

fun writeReturnTarget(returnTarget: MutableState<FinishedSale?>, sale: FinishedSale?) {
    returnTarget.value = sale
}

private fun readCountTarget(countTarget: MutableState<FinishedStock?>): FinishedStock? = countTarget.value

fun writeCountTarget(countTarget: MutableState<FinishedStock?>, stock: FinishedStock?) {
    countTarget.value = stock
}

private fun readEditTarget(editTarget: MutableState<FinishedStock?>): FinishedStock? = editTarget.value

fun writeEditTarget(editTarget: MutableState<FinishedStock?>, stock: FinishedStock?) {
    editTarget.value = stock
}

private fun readAddingOpening(addingOpening: MutableState<Boolean>): Boolean = addingOpening.value

/**
 * Setting false here is what removes `OpeningFinishedDialog` from composition.
 */
private fun writeAddingOpening(addingOpening: MutableState<Boolean>, value: Boolean) {
    addingOpening.value = value
}

/**
 * A null result means no lookup is pending or shown.
 */
private fun readScanResult(scanResult: State<StockScan?>): StockScan? = scanResult.value

fun readShowScan(showScan: MutableState<Boolean>): Boolean = showScan.value

fun writeShowScan(showScan: MutableState<Boolean>, value: Boolean) {
    showScan.value = value
}

private fun readScanInput(scanInput: MutableState<String>): String = scanInput.value

fun writeScanInput(scanInput: MutableState<String>, value: String) {
    scanInput.value = value
}

private fun readScanError(scanError: MutableState<String?>): String? = scanError.value

private fun writeScanError(scanError: MutableState<String?>, value: String?) {
    scanError.value = value
}

private fun readLabelTarget(labelTarget: MutableState<FinishedStock?>): FinishedStock? = labelTarget.value

fun writeLabelTarget(labelTarget: MutableState<FinishedStock?>, stock: FinishedStock?) {
    labelTarget.value = stock
}

fun readLabelBusy(labelBusy: MutableState<Boolean>): Boolean = labelBusy.value

fun writeLabelBusy(labelBusy: MutableState<Boolean>, value: Boolean) {
    labelBusy.value = value
}

private fun readLabelError(labelError: MutableState<String?>): String? = labelError.value

fun writeLabelError(labelError: MutableState<String?>, value: String?) {
    labelError.value = value
}

/** A code was scanned: open the scan sheet with a cleared input and error, then look the code up. */
fun onScanCode(
    vm: FinishedSaleViewModel,
    showScan: MutableState<Boolean>,
    scanInput: MutableState<String>,
    scanError: MutableState<String?>,
    code: String,
) {
    // The sheet is opened and the old input and error are cleared before the lookup. The result
    // then arrives through the view model's scan state with no stale error beside it. Unlike the
    // camera callback in the screen, the input field is left empty rather than set to the code.
    writeShowScan(showScan, true)
    writeScanInput(scanInput, "")
    writeScanError(scanError, null)
    vm.scanCode(code)
}

/** Scanning failed: open the scan sheet and show the error message. */
private fun onScanError(
    showScan: MutableState<Boolean>,
    scanError: MutableState<String?>,
    message: String,
) {
    // The input text is left as it was; only visibility and the error message change.
    writeShowScan(showScan, true)
    writeScanError(scanError, message)
}

/** Records opening stock for one product size and closes the "add opening" sheet. */
private fun onAddOpening(
    vm: FinishedSaleViewModel,
    addingOpening: MutableState<Boolean>,
    name: String,
    size: String,
    qty: Int,
    unitCost: Long,
    note: String,
) {
    // The stock is recorded before the flag is cleared, mirroring the screen's own opening-stock
    // confirm handler.
    vm.addOpening(name, size, qty, unitCost, note)
    writeAddingOpening(addingOpening, false)
}

/**
 * A null result means the folder list is shown, not any folder's items.
 */
fun readOpenFolder(openFolder: MutableState<String?>): String? = openFolder.value

/** No-op stock callback. */
private fun ignoreStock(stock: FinishedStock) {
}
