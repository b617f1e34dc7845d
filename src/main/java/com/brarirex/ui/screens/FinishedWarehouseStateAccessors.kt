/*
 * Wraps each of the warehouse screen's Compose MutableState fields in a plain getter or setter,
 * grouped by the sale, product, count, return and opening-stock dialogs. None of the helpers keep
 * state of their own: each reads or writes the value of the MutableState its caller passes in, so
 * the caller owns the state and Compose recomposes whatever reads it after a write. clearScanState
 * is the only helper that touches more than one field: it hides the scanner, calls the view model
 * and resets the scan error.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState
import com.brarirex.ui.vm.FinishedSaleViewModel

// State getter and setter helpers for the warehouse screen's fields and dialogs.

private fun setOpenFolder(openFolder: MutableState<String>, value: String) {
    // The value is stored unchecked, so whatever the caller passes becomes the new open folder.
    openFolder.value = value
}

// Sale dialog fields
private fun getSaleQtyText(qtyText: MutableState<String>): String = qtyText.value

/**
 * Quantity, price, customer, received amount and discount are all kept as raw text, so no parsing
 * or validation happens here and readers must convert them.
 */
private fun setSaleQtyText(qtyText: MutableState<String>, value: String) {
    qtyText.value = value
}

private fun getPriceText(priceText: MutableState<String>): String = priceText.value

private fun setPriceText(priceText: MutableState<String>, value: String) {
    priceText.value = value
}

private fun getCustomer(customer: MutableState<String>): String = customer.value

private fun setCustomer(customer: MutableState<String>, value: String) {
    customer.value = value
}

private fun getReceivedText(receivedText: MutableState<String>): String = receivedText.value

private fun setReceivedText(receivedText: MutableState<String>, value: String) {
    receivedText.value = value
}

private fun getDiscountText(discountText: MutableState<String>): String = discountText.value

private fun setDiscountText(discountText: MutableState<String>, value: String) {
    discountText.value = value
}

private fun getUsePrepay(usePrepay: MutableState<Boolean>): Boolean = usePrepay.value

/**
 * This is a Boolean flag, unlike the neighbouring text fields, so it needs no conversion when read
 * back.
 */
private fun setUsePrepay(usePrepay: MutableState<Boolean>, value: Boolean) {
    usePrepay.value = value
}

// Product name and size fields
private fun getProductName(name: MutableState<String>): String = name.value

private fun setProductName(name: MutableState<String>, value: String) {
    name.value = value
}

private fun getProductSize(size: MutableState<String>): String = size.value

private fun setProductSize(size: MutableState<String>, value: String) {
    size.value = value
}

// Counted quantity and note fields
private fun getCountedText(countedText: MutableState<String>): String = countedText.value

/**
 * The counted quantity is stored as text like the sale quantity, and these setters never compare
 * it with stock.
 */
private fun setCountedText(countedText: MutableState<String>, value: String) {
    countedText.value = value
}

private fun getCountNote(note: MutableState<String>): String = note.value

private fun setCountNote(note: MutableState<String>, value: String) {
    note.value = value
}

// Return dialog fields
private fun getReturnQtyText(qtyText: MutableState<String>): String = qtyText.value

/**
 * The return dialog has its own quantity pair, separate from the sale one, though both simply
 * forward to whichever state object is passed.
 */
private fun setReturnQtyText(qtyText: MutableState<String>, value: String) {
    qtyText.value = value
}

private fun getRefundCash(refundCash: MutableState<Boolean>): Boolean = refundCash.value

private fun setRefundCash(refundCash: MutableState<Boolean>, value: Boolean) {
    refundCash.value = value
}

private fun getCashBox(cashBox: MutableState<String>): String = cashBox.value

/**
 * cashBox holds text while refundCash is a Boolean, and setting one leaves the other unchanged.
 */
private fun setCashBox(cashBox: MutableState<String>, value: String) {
    cashBox.value = value
}

// Opening stock dialog fields
private fun getOpeningName(name: MutableState<String>): String = name.value

private fun setOpeningName(name: MutableState<String>, value: String) {
    name.value = value
}

private fun getOpeningSize(size: MutableState<String>): String = size.value

private fun setOpeningSize(size: MutableState<String>, value: String) {
    size.value = value
}

private fun getOpeningQtyText(qtyText: MutableState<String>): String = qtyText.value

private fun setOpeningQtyText(qtyText: MutableState<String>, value: String) {
    qtyText.value = value
}

private fun getCostText(costText: MutableState<String>): String = costText.value

/**
 * Cost is stored exactly as entered, and any numeric conversion is left to the code that reads it.
 */
private fun setCostText(costText: MutableState<String>, value: String) {
    costText.value = value
}

private fun getOpeningNote(note: MutableState<String>): String = note.value

private fun setOpeningNote(note: MutableState<String>, value: String) {
    note.value = value
}

// Closes the scanner and resets the scan result and error.
private fun clearScanState(
    vm: FinishedSaleViewModel,
    showScan: MutableState<Boolean>,
    scanError: MutableState<String?>
) {
    // The scanner is hidden first, so its visibility flag is already false before the view model
    // clears its scan data.
    showScan.value = false
    vm.clearScan()
    // The error is reset last. Null is the cleared value for this nullable state, so the next scan
    // starts with no old error.
    scanError.value = null
}
