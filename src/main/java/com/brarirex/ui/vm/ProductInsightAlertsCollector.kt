/*
 * Turns each product insights summary into a list of up to two alerts and forwards it downstream.
 * One alert is about best-sellers that need restocking and the other is about dead stock. Both
 * route to "finished_sales", and the restock alert always comes first when both are present.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Inventory2

import com.brarirex.data.ProductInsights
import com.brarirex.ui.components.restockLine
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa

import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps only the downstream collector, so each summary gives a fresh list.
 */
class ProductInsightAlertsCollector(
    private val downstream: FlowCollector<List<Alert>>
) : FlowCollector<ProductInsights.Summary> {
  override suspend fun emit(value: ProductInsights.Summary) {
    // If both restock and dead are empty, the list is empty and is still emitted.
    val result = buildList {
                        // Only the first restock entry is detailed, while the title counts all of
                        // value.restock; an empty list adds no alert.
                        value.restock.firstOrNull()?.let { worst ->
                            add(
                                Alert(
                                    id = "restock_bestsellers",
                                    severity = AlertSeverity.WARN,
                                    icon = Icons.Default.ContentCut,
                                    title = "${value.restock.size.fa()} طرحِ پرفروش رو به اتمام است",
                                    detail = restockLine(worst),
                                    route = "finished_sales"
                                )
                            )
                        }
                        // This check also keeps value.dead.first() below from throwing on an empty
                        // list.
                        if (value.dead.isNotEmpty()) {
                            // The title shows the total deadValue, while the detail shows the
                            // count and the name of the first dead entry, labelled most valuable;
                            // that label depends on the order of dead.
                            add(
                                Alert(
                                    id = "dead_stock",
                                    severity = AlertSeverity.INFO,
                                    icon = Icons.Default.Inventory2,
                                    title = "${value.deadValue.afn()} در کالاهای راکد خوابیده",
                                    detail =
                                        "${value.dead.size.fa()} کالا بیش از ${60.fa()} روز فروش نرفته — پرارزش‌ترین: ${value.dead.first().name}",
                                    route = "finished_sales"
                                )
                            )
                        }
                    }    
    // Emits exactly one list for each summary.
    return downstream.emit(result)
  }
}
