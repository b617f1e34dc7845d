/*
 * Renders one lazy-list item for a purchase return: a line with the current stock and average unit
 * price, then text fields for the returned quantity and the refund amount. It only reads stock and
 * picked, and writes the filtered text straight into the caller-owned qty and amount states, which
 * the submit item later parses. picked.value must be non-null before this item composes, because
 * its second element is dereferenced with !!.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.MaterialStock
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.decimalOnly
import com.brarirex.ui.format.digitsOnly

// جزئیات: مقدار + مبلغ.
@Composable
internal fun LazyItemScope.PurchaseReturnFieldsItem(
    stock: MaterialStock?, picked: MutableState<Pair<String, String>?>,
    qty: MutableState<String>, amount: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // A null stock or a missing average price both become 0.0, and that hides the price suffix
        // below.
        val avgPrice = stock?.avgPrice ?: 0.0
        // The price is truncated before formatting, so 1234.9 is shown as afn(1234); zero or a
        // negative average gives an empty suffix.
        val avgTxt =
            if (avgPrice > 0.0) " • میانگین قیمت هر واحد: ${afn(avgPrice.toLong())}" else ""
        // The stock amount is shown as a raw Double, so 5 prints as 5.0, followed by the second
        // element of picked.
        Text(
            "موجودی فعلی: ${(stock?.amount ?: 0.0)} ${picked.value!!.second}$avgTxt",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall
        )

        // Input passes through decimalOnly before it is stored, so qty holds only what that filter
        // keeps.
        OutlinedTextField(
            value = qty.value, onValueChange = { qty.value = decimalOnly(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { PurchaseReturnPickedLabel(picked) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true
        )
        // The digitsOnly filter keeps the amount to whole numbers, which the submit item reads
        // with toLongOrNull.
        OutlinedTextField(
            value = amount.value, onValueChange = { amount.value = digitsOnly(it) },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    "مبلغ برگشتی (پول مستقیماً به این تامین‌کننده برمی‌گردد)", style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis
                )
            },
            singleLine = true
        )
    }
}
