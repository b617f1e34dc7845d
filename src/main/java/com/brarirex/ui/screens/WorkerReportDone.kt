/*
 * Adapts the view model's reportDone into an (Int) -> Unit callback bound to one job.
 */
package com.brarirex.ui.screens

import com.brarirex.lan.WorkLine
import com.brarirex.ui.vm.HubClientViewModel

/** گزارشِ اتمام [job] با تعدادِ داده‌شده. */
internal class WorkerReportDone(
    private val vm: HubClientViewModel,
    private val job: WorkLine,
) : (Int) -> Unit {
    /**
     * Passes qty on unchanged, together with the stored job.
     */
    override fun invoke(qty: Int) = vm.reportDone(job, qty)
}
