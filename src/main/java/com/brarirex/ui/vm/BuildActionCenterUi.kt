/*
 * Combines five alert lists into one ActionCenterUi whose alerts are ordered by severity, with the
 * lowest AlertSeverity ordinal first.
 */
package com.brarirex.ui.vm

class BuildActionCenterUi internal constructor() : suspend (
    List<Alert>,
    List<Alert>,
    List<Alert>,
    List<Alert>,
    List<Alert>,
) -> ActionCenterUi {
    override suspend fun invoke(
        core: List<Alert>,
        payroll: List<Alert>,
        stock: List<Alert>,
        backup: List<Alert>,
        rest: List<Alert>,
    ): ActionCenterUi {
        val all = core + payroll + stock + backup + rest
        // sortedBy is stable, so alerts of equal severity keep their concatenation order, with
        // core alerts first and rest alerts last.
        return ActionCenterUi(all.sortedBy { it.severity.ordinal })
    }
}
