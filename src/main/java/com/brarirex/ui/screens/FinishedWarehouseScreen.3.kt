package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brarirex.data.ProductInsights
import com.brarirex.data.StockFolders
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.ui.vm.FinishedSaleUi
import com.brarirex.ui.vm.FinishedSaleViewModel
import com.brarirex.ui.vm.StockScan

/**
 * Reading .value during composition subscribes the caller to this state, so the reader recomposes
 * when the list changes. The other read helpers below work the same way.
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
 * Passing null clears the target. Each target holder keeps at most one item at a time, so writing
 * a new one replaces the old.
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

private fun writeAddingOpening(addingOpening: MutableState<Boolean>, value: Boolean) {
    addingOpening.value = value
}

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
    writeShowScan(showScan, true)
    // The input and error are cleared before the lookup starts, so an error from an earlier failed
    // scan is not shown next to the new result.
    writeScanInput(scanInput, "")
    writeScanError(scanError, null)
    // This runs last, after the sheet state is reset; the outcome arrives through the scan result
    // state, not from this call.
    vm.scanCode(code)
}

/** Scanning failed: open the scan sheet and show the error message. */
private fun onScanError(
    showScan: MutableState<Boolean>,
    scanError: MutableState<String?>,
    message: String,
) {
    writeShowScan(showScan, true)
    // Unlike a successful scan, the scan input is left as it was, so typed text survives the
    // error.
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
    vm.addOpening(name, size, qty, unitCost, note)
    // The sheet closes as soon as the call is made; no result from the view model is waited for or
    // checked here.
    writeAddingOpening(addingOpening, false)
}

fun readOpenFolder(openFolder: MutableState<String?>): String? = openFolder.value

/** No-op stock callback. */
private fun ignoreStock(stock: FinishedStock) {
}
