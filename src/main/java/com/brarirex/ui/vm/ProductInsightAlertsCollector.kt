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
 * Builds at most two alerts per summary, restock before dead stock; with neither present an empty
 * list is still emitted.
 */
class ProductInsightAlertsCollector(
    private val downstream: FlowCollector<List<Alert>>
) : FlowCollector<ProductInsights.Summary> {
  override suspend fun emit(value: ProductInsights.Summary) {
    val  s = value
    val result = buildList {
                        // Only the first restock entry is detailed, while the title counts all of
                        // s.restock; an empty list adds no alert.
                        s.restock.firstOrNull()?.let { worst ->
                            add(
                                Alert(
                                    id = "restock_bestsellers",
                                    severity = AlertSeverity.WARN,
                                    icon = Icons.Default.ContentCut,
                                    title = "${s.restock.size.fa()} طرحِ پرفروش رو به اتمام است",
                                    detail = restockLine(worst),
                                    route = "finished_sales"
                                )
                            )
                        }
                        // This check also keeps s.dead.first() below from throwing on an empty
                        // list.
                        if (s.dead.isNotEmpty()) {
                            add(
                                Alert(
                                    id = "dead_stock",
                                    severity = AlertSeverity.INFO,
                                    icon = Icons.Default.Inventory2,
                                    title = "${s.deadValue.afn()} در کالاهای راکد خوابیده",
                                    detail =
                                        "${s.dead.size.fa()} کالا بیش از ${60.fa()} روز فروش نرفته — پرارزش‌ترین: ${s.dead.first().name}",
                                    route = "finished_sales"
                                )
                            )
                        }
                    }    
    return downstream.emit(result)
  }
}
