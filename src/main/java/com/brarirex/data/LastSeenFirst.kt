/*
 * Sorts LAN devices most recently seen first; a missing last-seen time counts as zero.
 */
package com.brarirex.data

import com.brarirex.data.entities.LanDevice

import java.util.Comparator

class LastSeenFirst : Comparator<LanDevice> {
    override fun compare(a: LanDevice, b: LanDevice): Int = compareValues(b.lastSeenAt ?: 0L, a.lastSeenAt ?: 0L)
}
