/*
 * Joins four alert lists in parameter order, from finance to runningOut, keeping each list's own
 * order.
 */
package com.brarirex.ui.vm

class MergeFourAlerts internal constructor() : suspend (
    List<Alert>,
    List<Alert>,
    List<Alert>,
    List<Alert>,
) -> List<Alert> {
    override suspend fun invoke(
        finance: List<Alert>,
        requests: List<Alert>,
        late: List<Alert>,
        runningOut: List<Alert>,
    ): List<Alert> {
        // Duplicates are kept, and empty lists contribute nothing.
        return finance + requests + late + runningOut
    }
}
