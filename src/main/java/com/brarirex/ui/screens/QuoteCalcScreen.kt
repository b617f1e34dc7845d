package com.brarirex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen

/** A quick quote: fabric per piece at its rate, the sewing wage and other costs give one piece's cost. */
@Composable
fun QuoteCalcScreen(onBack: () -> Unit) {
    val fabricPerPiece = remember { mutableStateOf("") }
    val fabricRate = remember { mutableStateOf("") }
    val wage = remember { mutableStateOf("") }
    val other = remember { mutableStateOf("") }
    val unitCost = ((fabricPerPiece.value.toDoubleOrNull() ?: 0.0) * (fabricRate.value.toLongOrNull() ?: 0)).toLong() +
        (wage.value.toLongOrNull() ?: 0) + (other.value.toLongOrNull() ?: 0)
    AppScreen("قیمت‌دهی", onBack) {
        AppCard { QuoteCalculatorFields(unitCost, fabricPerPiece, fabricRate, wage, other) }
    }
}
