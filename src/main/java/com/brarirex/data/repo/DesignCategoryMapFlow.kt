package com.brarirex.data.repo

import com.brarirex.data.entities.DesignItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted list of [DesignItem]s to the category map built from their `title` → `category` pairs. */
internal class DesignCategoryMapFlow(
    private val source: Flow<List<DesignItem>>,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        // Each collect builds its own collector; every source emission yields exactly one category
        // map.
        source.collect(DesignCategoryMapCollector(collector))
    }
}
