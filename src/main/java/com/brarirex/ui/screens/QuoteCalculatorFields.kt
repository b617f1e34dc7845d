/*
 * Renders the per-unit cost inputs for a quote. Four single-line text fields each write their
 * filtered text back into a MutableState that the caller owns, and a closing line shows unitCost.
 * Nothing here parses the fields or computes a total: unitCost arrives already computed. The
 * caller must therefore derive it from these same strings and pass the new value on recomposition.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarirex.ui.format.decimalOnly
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.fa

/**
 * Each onValueChange stores only the filtered form of the new input. What the field then shows is
 * that filtered text, not the raw keystrokes.
 */
@Composable
fun ColumnScope.QuoteCalculatorFields(
    unitCost: Long,
    fabricPerPiece: MutableState<String>,
    fabricRate: MutableState<String>,
    wage: MutableState<String>,
    other: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            Text("بهای تمام\u200cشده\u0654 هر عدد", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // The two fabric fields share the row equally because each has weight(1f). Top
            // alignment lines up their tops even if their heights differ.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Fabric amount per piece may be fractional, so decimals are allowed here
                OutlinedTextField(
                    value = fabricPerPiece.value,
                    onValueChange = { fabricPerPiece.value = decimalOnly(it) },
                    modifier = Modifier.weight(1f),
                    label = { Text("پارچه برای هر عدد (متر)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                // The fabric rate goes through digitsOnly rather than decimalOnly and opens the
                // Number keyboard instead of the Decimal one.
                OutlinedTextField(
                    value = fabricRate.value,
                    onValueChange = { fabricRate.value = digitsOnly(it) },
                    modifier = Modifier.weight(1f),
                    label = { Text("نرخ پارچه (هر متر)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
            // Wage and other costs each span the full width and use the same digitsOnly filter as
            // the fabric rate.
            OutlinedTextField(
                value = wage.value, onValueChange = { wage.value = digitsOnly(it) },
                modifier = Modifier.fillMaxWidth(), label = { Text("مزد دوخت") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            OutlinedTextField(
                value = other.value, onValueChange = { other.value = digitsOnly(it) },
                modifier = Modifier.fillMaxWidth(), label = { Text("سایر مصارف") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // Shows unitCost formatted by fa, followed by the currency sign. Its caption text is
            // the same as the heading's, so the two should be kept matching.
            Text(
                "بهای تمام\u200cشده\u0654 هر عدد: ${fa(unitCost)} ؋",
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
}
