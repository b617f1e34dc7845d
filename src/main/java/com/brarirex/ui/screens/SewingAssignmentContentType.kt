/*
 * Turns a per-assignment content-type function into an index-based lookup over a fixed list of
 * sewing assignments.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.SewingAssignment

private class SewingAssignmentContentType(
    private val contentType: (SewingAssignment) -> Any?,
    private val items: List<SewingAssignment>,
) : (Int) -> Any? {
    /**
     * The index selects from the captured list, so it must lie within that list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
