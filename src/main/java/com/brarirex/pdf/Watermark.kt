package com.brarirex.pdf

import com.brarirex.licence.LicenceGate

/**
 * Trial-licence watermark: a large centred mark plus a footer strip, stamped
 * onto sheets when the licence asks for it.
 */
object Watermark {
    private const val FAINT = 0xFFE9E5DE.toInt()    // pale centred trial mark
    private const val STRIP_BG = 0xFFFFF3E8.toInt() // faint footer band

    fun needed() = LicenceGate.watermark()

    /** Stamp a watermark onto [doc] only when [on] (default: follow the licence). */
    fun apply(doc: SheetDoc, on: Boolean = needed()): SheetDoc =
        if (!on) doc else SheetDoc(doc.pages.map { apply(it, true) })

    fun apply(sheet: Sheet, on: Boolean = needed()): Sheet {
        if (!on) return sheet
        val P = sheet.paper
        val mid = DrawOp.Text(
            "نسخهٔ آزمایشی — بدون لایسنس",
            P.w / 2f, P.h * 0.42f,
            if (P.narrow) 11f else if (P.w < Paper.a4.w) 22f else 30f,
            FAINT, Weight.Bold, Align.Center,
        )
        // The strip sits 2pt below the body; its height is the text size plus 6pt.
        val y = P.bodyBottom + 2f
        val strip = listOf(
            DrawOp.Rect(P.margin, y, P.w - P.margin, y + (if (P.narrow) 7f else 8f) + 6f, STRIP_BG, 2f),
            DrawOp.Text("نسخهٔ آزمایشی — بدون لایسنس", P.w / 2f, y + 2f,
                if (P.narrow) 7f else 8f, 0xFFB3261E.toInt(), Weight.Bold, Align.Center),
        )
        // The mark goes first so page content draws over it; the strip goes last so nothing covers
        // it.
        return sheet.copy(ops = listOf(mid) + sheet.ops + strip)
    }
}
