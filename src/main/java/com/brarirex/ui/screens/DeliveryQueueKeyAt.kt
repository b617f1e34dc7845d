/*
 * Maps a list index to its row's key by applying the given row function.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.DeliveryRow

internal class DeliveryQueueKeyAt(private val key: (DeliveryRow) -> Any, private val items: List<DeliveryRow>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
