package com.brarirex.data.entities

/**
 * The chart of accounts. The first digit of a code is its class: 1 assets, 2 liabilities,
 * 3 equity, 4 revenue, 5 expenses; classes 1 and 5 are debit-normal.
 */
object Accounts {
    const val WALLET = "1010"
    const val BANK = "1020"
    const val PROFIT = "1030"
    const val RECEIVABLE = "1100"
    const val MATERIALS = "1200"
    const val WIP = "1300"
    const val FINISHED = "1400"
    const val PAYABLE = "2100"
    const val WAGES_PAYABLE = "2200"
    const val EQUITY = "3100"
    const val SALES = "4100"
    const val COGS = "5100"
    const val WAGES = "5200"
    const val EXPENSE = "5300"

    private val labels = mapOf(
        WALLET to "صندوق",
        BANK to "بانک",
        PROFIT to "صندوقِ سود",
        RECEIVABLE to "طلب از مشتریان",
        MATERIALS to "انبارِ مواد",
        WIP to "کارِ در جریان",
        FINISHED to "انبارِ کالای آماده",
        PAYABLE to "بدهی به فروشندگان",
        WAGES_PAYABLE to "مزدِ پرداخت\u200cنشده",
        EQUITY to "سرمایه",
        SALES to "فروش",
        COGS to "بهای تمام\u200cشدهٔ فروش",
        WAGES to "مزد و حقوق",
        EXPENSE to "هزینه\u200cهای عمومی",
    )

    /** The Persian name of [code]; an unknown code shows as itself. */
    fun label(code: String): String = labels[code] ?: code
}
