/*
 * Maps a list index to its row's content type, via the given row function.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.DeliveryRow

internal class DeliveryQueueContentTypeAt(private val contentType: (DeliveryRow) -> Any?, private val items: List<DeliveryRow>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
