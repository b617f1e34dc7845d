package com.brarirex.data

/**
 * Customer messages about an order's status (Dari). Pure: plain strings
 * in, plain string out.
 */
object OrderMessage {
    /** Message for a customer whose order has now moved to [status]. */
    fun forCustomer(workshop: String, designTitle: String, status: String): String {
        val design = designTitle.trim().ifBlank { "سفارشِ شما" }
        val idx = OrderPipeline.indexOf(status)
        val core = when {
            // Completion is checked first so a finished order never gets stage wording.
            OrderPipeline.isComplete(status) ->
                "«$design» تحویل شد. از اعتمادتان سپاسگزاریم."
            status == "STORED" ->
                "«$design» آماده شد؛ لطفاً برای تحویل تشریف بیاورید."
            // This also catches any negative index, so STAGES[idx] below is only read at a
            // positive index.
            idx <= 0 -> "«$design» ثبت شد و در نوبتِ کار است."
            else -> "«$design» در مرحلهٔ ${OrderPipeline.STAGES[idx].label} است."
        }
        // A blank workshop adds no signature. Otherwise the name goes on its own line after a
        // dash.
        val sig = workshop.trim().ifEmpty { null }?.let { "\n— $it" }.orEmpty()
        return "سلام، $core$sig"
    }
}
