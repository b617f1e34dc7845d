/*
 * Concatenates five alert lists into one, keeping each list's internal order and placing the lists
 * in parameter order.
 */
package com.brarirex.ui.vm

class MergeFiveAlerts internal constructor() : suspend (
    List<Alert>,
    List<Alert>,
    List<Alert>,
    List<Alert>,
    List<Alert>,
) -> List<Alert> {
    override suspend fun invoke(
        stale: List<Alert>,
        inst: List<Alert>,
        deliv: List<Alert>,
        rec: List<Alert>,
        smart: List<Alert>,
    ): List<Alert> {
        // Nothing is sorted or de-duplicated, and an empty list simply adds nothing.
        return stale + inst + deliv + rec + smart
    }
}
