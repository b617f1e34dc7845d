package com.brarirex.pdf

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

/** A document: its pages in order. */
data class SheetDoc(val pages: List<Sheet>)

/** One page: its paper and the drawing operations, painted in order. */
data class Sheet(val paper: Paper, val ops: List<DrawOp>)

/**
 * A paper in points (1/72 inch), y growing downwards. Page content ends at [bodyBottom]; the strip
 * below it, down to the bottom margin, is left for the watermark's footer.
 */
data class Paper(val w: Float, val h: Float, val margin: Float, val narrow: Boolean = false) {
    val bodyBottom: Float get() = h - margin - 16f

    companion object {
        val a4 = Paper(595f, 842f, 36f)
    }
}

/** Where a text sits against its x, right to left: Start puts its right edge there, End its left edge. */
enum class Align { Start, End, Center }

sealed interface DrawOp {
    /** A line of text whose top is at [y]; [color] is ARGB. */
    data class Text(
        val text: String, val x: Float, val y: Float, val size: Float, val color: Int,
        val weight: Weight = Weight.Regular, val align: Align = Align.Start,
    ) : DrawOp

    /** A filled rectangle (left, top, right, bottom) with corners rounded by [radius]. */
    data class Rect(
        val x0: Float, val y0: Float, val x1: Float, val y1: Float, val color: Int, val radius: Float = 0f,
    ) : DrawOp
}

/** Collects the operations of one page. */
class SheetBuilder(val paper: Paper) {
    private val ops = ArrayList<DrawOp>()

    fun text(text: String, x: Float, y: Float, size: Float, color: Int, weight: Weight = Weight.Regular, align: Align = Align.Start) {
        ops += DrawOp.Text(text, x, y, size, color, weight, align)
    }

    fun rect(x0: Float, y0: Float, x1: Float, y1: Float, color: Int, radius: Float = 0f) {
        ops += DrawOp.Rect(x0, y0, x1, y1, color, radius)
    }

    fun build() = Sheet(paper, ops.toList())
}

/** [text] as it is when it fits [maxWidth], else cut at its end with "…" until it does. */
fun fit(text: String, size: Float, maxWidth: Float, weight: Weight, m: TextMeasurer): String {
    if (m.width(text, size, weight) <= maxWidth) return text
    var n = text.length
    while (n > 0 && m.width(text.take(n).trimEnd() + "…", size, weight) > maxWidth) n--
    return text.take(n).trimEnd() + "…"
}

/** Draws [text] as a QR code [side] points wide with its top-left corner at ([x], [y]). */
fun qr(b: SheetBuilder, text: String, x: Float, y: Float, side: Float) {
    val m = Encoder.encode(text, ErrorCorrectionLevel.M).matrix
    val cell = side / m.width
    // One rectangle for each run of dark modules in a row.
    for (r in 0 until m.height) {
        var c = 0
        while (c < m.width) {
            if (m.get(c, r).toInt() != 1) { c++; continue }
            val start = c
            while (c < m.width && m.get(c, r).toInt() == 1) c++
            b.rect(x + start * cell, y + r * cell, x + c * cell, y + (r + 1) * cell, 0xFF000000.toInt())
        }
    }
}
