/*
 * Sorts sync requests by creation time ascending, so the oldest request comes first.
 */
package com.brarirex.data

import com.brarirex.data.entities.SyncRequest

import java.util.Comparator

class OldestRequestFirst : Comparator<SyncRequest> {
    override fun compare(a: SyncRequest, b: SyncRequest): Int = compareValues(a.createdAt, b.createdAt)
}
