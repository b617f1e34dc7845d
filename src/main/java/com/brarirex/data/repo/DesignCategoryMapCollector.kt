/*
 * Passes each design item list downstream as the category map that StockFolders builds from its
 * title and category pairs.
 */
package com.brarirex.data.repo

import com.brarirex.data.StockFolders
import com.brarirex.data.entities.DesignItem
import kotlinx.coroutines.flow.FlowCollector

/** [FlowCollector] backing [DesignCategoryMapFlow]. */
internal class DesignCategoryMapCollector(
    private val collector: FlowCollector<Map<String, String>>,
) : FlowCollector<List<DesignItem>> {
    override suspend fun emit(value: List<DesignItem>) {
        // The pairs keep list order, so how duplicate titles resolve is left to
        // StockFolders.categoryMap.
        collector.emit(StockFolders.categoryMap(value.map { it.title to it.category }))
    }
}
