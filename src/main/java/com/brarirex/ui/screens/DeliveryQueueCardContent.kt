/*
 * Renders one delivery-queue order as a card body: customer and design details, waiting days, an
 * order code line with a ready date, the customer's balance, when the customer was last notified,
 * and the action buttons. All values come from the constructor's order, row and flags, so the card
 * holds no state of its own. Call and notify clicks are handed to the view model together with the
 * system actions. The deliver button only records the order's id in the shared deliverTarget
 * state, and whatever reads that state decides what happens next.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.Order
import com.brarirex.platform.SystemActions
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.DeliveryQueueViewModel
import com.brarirex.ui.vm.DeliveryRow
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Holds every input for one card so the composable needs no parameters. Because invoke is a member
 * extension on ColumnScope, a caller needs both this instance and a ColumnScope as receivers, for
 * example inside a Card's content lambda. Reading designCodeByOrder.value during composition
 * subscribes the card to that map, so the card recomposes when the map changes.
 */
@OptIn(ExperimentalUuidApi::class)
@Suppress("LongParameterList")
internal class DeliveryQueueCardContent(
    private val order: Order,
    private val row: DeliveryRow,
    private val vm: DeliveryQueueViewModel,
    private val slow: Boolean,
    private val designCodeByOrder: State<Map<String, String>>,
    private val system: SystemActions,
    private val shopName: String,
    private val deliverTarget: MutableState<Uuid?>,
) {
    /** Card body of one order in the delivery queue. */
    @Composable
    operator fun ColumnScope.invoke() {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // SpaceBetween, together with the weighted column below, keeps
                                    // the waiting-days count pinned to the row's end.
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // Weight 1f lets the name column take all width left after
                                        // the days text, so a long customer name is ellipsized on
                                        // one line instead of pushing the days text off the card.
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                text = order.customerName,
                                                style = MaterialTheme.typography.titleMedium,
                                                fontWeight = FontWeight.SemiBold,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                            )
                                            Text(
                                                text = "${order.designTitle} • ${fa(order.qty)} عدد • سایز ${order.size}",
                                                style = MaterialTheme.typography.labelMedium,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }

                                        // The slow flag is decided by the caller. Here it only
                                        // switches this count to the error color.
                                        Text(
                                            text = "${fa(row.waitingDays)} روز",
                                            style = MaterialTheme.typography.titleSmall,
                                            fontWeight = FontWeight.Bold,
                                            color = if (slow) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }

                                    // Ready since the last stage change, or since creation if the stage never changed.
                                    OrderCodeLine(
                                        designCodeByOrder.value[order.orderCode] ?: "",
                                        order.orderCode,
                                        "آماده از ${PersianDate.short(if (order.stageChangedAt > 0) order.stageChangedAt else order.createdAt)}",
                                    )
                                    // The divider separates the order details above from the
                                    // balance, notification and action parts below.
                                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                                    // A positive balance means the customer owes money and is
                                    // shown as is. A negative balance is a deposit the shop holds
                                    // and is negated for display, so -300 is shown as 300. Zero
                                    // shows the settled text. For example, 500 gives the owed line
                                    // and 0 gives the settled line.
                                    val balText = if (row.customerBalance > 0)
                                        "طلبِ ما از این مشتری: ${row.customerBalance.afn()}"
                                    else if (row.customerBalance < 0)
                                        "بیعانهٔ نزدِ ما: ${(-row.customerBalance).afn()}"
                                    else "حسابش تسویه است"
                                    // Only a positive balance is shown in the error color.
                                    // Deposits and settled accounts both use primary.
                                    Text(
                                        text = balText,
                                        style = MaterialTheme.typography.labelMedium,
                                        color = if (row.customerBalance > 0) MaterialTheme.colorScheme.error
                                        else MaterialTheme.colorScheme.primary,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    // Copying the value to a local lets the null check smart-cast
                                    // it for the date formatting.
                                    val notifiedAt = row.notifiedAt
                                    if (notifiedAt != null) {
                                        Text(
                                            text = "خبر داده شد — ${PersianDate.short(notifiedAt)}",
                                            style = MaterialTheme.typography.labelMedium,
                                            color = MaterialTheme.colorScheme.primary,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                    }
                                    // Top alignment keeps both buttons aligned if their labels
                                    // wrap to different heights.
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {

                                        // The call button is left out when the phone is blank. The
                                        // notify button then takes the whole row, because it is
                                        // the only weighted child left.
                                        if (order.customerPhone.isNotBlank()) {
                                            OutlinedButton(
                                                onClick = { vm.callCustomer(order, row, system) },
                                                modifier = Modifier.weight(1f),
                                                contentPadding = PaddingValues(horizontal = 8.dp)
                                            ) { Text("تماس") }
                                        }
                                        // The shop name is passed so the view model can use it
                                        // when it builds the notification. Unlike the call button,
                                        // this button is always shown, even when the phone is
                                        // blank.
                                        OutlinedButton(
                                            onClick = { vm.notifyCustomer(order, row, system, shopName) },
                                            modifier = Modifier.weight(1f),
                                            contentPadding = PaddingValues(horizontal = 8.dp)
                                        ) { Text("خبر دادن") }
                                    }

                                // The click does not mark the order as delivered. It only stores
                                // the order id in deliverTarget, and the code that observes that
                                // state acts on it.
                                Button(
                                    onClick = { deliverTarget.value = order.id },
                                    modifier = Modifier.fillMaxWidth(),
                                ) { Text("تحویل شد") }
                                }

    }

}
