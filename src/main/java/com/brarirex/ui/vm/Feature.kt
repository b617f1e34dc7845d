package com.brarirex.ui.vm

/** The stations a manager can grant to a user. */
enum class Feature(val featureLabel: String) {
    ORDERS("سفارش و تولید"),
    CUTTING("برش"),
    SEWING("دوخت"),
    REVIEW("نظارت"),
    DELIVERY("تحویل"),
    BOARD("تختهٔ کار"),
    SALES("فروش"),
    CUSTOMERS("مشتریان"),
    WAREHOUSE("انبار"),
    PROCUREMENT("خرید"),
    FINANCE("مالی"),
    LEDGER("دفتر کل"),
    PAYROLL("حقوق"),
    SETTLE_WAGES("تسویهٔ کارمزدِ خیاط"),
    ATTENDANCE("حضور و غیاب"),
    MASTER("اطلاعات پایه"),
    AUDIT("رویدادها"),
    BACKUP("پشتیبان"),
    ;

    companion object {
        /** Named feature sets offered when a user is added; a user matching one exactly shows its name. */
        val PRESETS: List<Pair<String, Set<Feature>>> = listOf(
            "خیاط" to setOf(SEWING),
            "برشکار" to setOf(CUTTING),
            "ناظر" to setOf(REVIEW),
            "فروشنده" to setOf(SALES, CUSTOMERS),
            "انباردار" to setOf(WAREHOUSE, PROCUREMENT),
            "حسابدار" to setOf(FINANCE, LEDGER, PAYROLL),
        )
    }
}
