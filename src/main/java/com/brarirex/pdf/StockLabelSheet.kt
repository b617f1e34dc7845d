/*
 * Lays out a single A4 sheet holding one card-sized stock label, returned as a one-page SheetDoc.
 * A header line and a cut hint sit above the card. The card is a rounded outline with a coloured
 * top band carrying the shop name. A QR of the product code sits near the left edge, and the
 * wrapped name, size, scan hint and code are anchored 10pt inside the right edge.
 */
package com.brarirex.pdf

/** Stock label sheet: shop header band, product name, size, QR code. */
fun stockLabelSheet(label: StockLabelInfo, shopName: String, m: TextMeasurer): SheetDoc {
    val p = Paper.a4
    val b = SheetBuilder(p)
    val y0 = p.margin + 30f
    b.text("برچسبِ قفسه — $shopName", p.w - p.margin, p.margin, 12f, 0xFF1B1C1A.toInt(), Weight.Bold, Align.Start)
    b.text("لبهٔ کارت خطِ برش است", p.margin, p.margin + 2f, 8f, 0xFF61605A.toInt(), Weight.Regular, Align.End)
    val x0 = p.w - p.margin
    val x1 = x0 - LABEL_W
    val y1 = y0 + LABEL_H
    b.rect(x1, y0, x0, y1, 0xFFE1DFD8.toInt(), 8f)
    // Insetting by 0.8pt inside the grey rect leaves a thin grey border.
    b.rect(x1 + 0.8f, y0 + 0.8f, x0 - 0.8f, y1 - 0.8f, WHITE, 7.4f)
    b.rect(x1, y0, x0, y0 + BAND_H, 0xFF1F6E5C.toInt(), 8f)
    // A square-cornered fill over the band's lower half keeps only its top corners rounded.
    b.rect(x1, y0 + BAND_H / 2, x0, y0 + BAND_H, 0xFF1F6E5C.toInt())
    b.text(fit(shopName, 10f, LABEL_W - 80f, Weight.Bold, m), x0 - 10f, y0 + 9f, 10f, WHITE, Weight.Bold, Align.Start)
    b.text("برچسبِ کالا", x1 + 10f, y0 + 11f, 8f, WHITE, Weight.Regular, Align.End)
    qr(b, label.code, x1 + 8f, y0 + BAND_H + 8f, QR_SIDE)
    val tx = x0 - 10f
    val nameWidth = 107f
    var y = y0 + BAND_H + 12f
    // The name is capped at two lines.
    val nameLines = m.wrap(label.name, 13f, nameWidth, Weight.Bold).take(2)
    val nameLineHeight = m.lineHeight(13f, Weight.Bold)
    // Only the second line is fitted, so any text that did not fit in two lines is squeezed into
    // it.
    nameLines.forEachIndexed { i, l ->
        val t = if (i == 1) fit(l, 13f, nameWidth, Weight.Bold, m) else l
        b.text(t, tx, y + i * nameLineHeight, 13f, 0xFF1B1C1A.toInt(), Weight.Bold, Align.Start)
    }
    // With two name lines of height h, y becomes y0 + BAND_H + 12 + 2h + 4.
    y += nameLines.size * nameLineHeight + 4f
    if (label.size.isNotBlank()) b.text("سایز ${label.size}", tx, y, 10f, 0xFF17594A.toInt(), Weight.Bold, Align.Start)
    b.text("برای دیدنِ بها در خیاط\u200cیار اسکن شود", tx, y1 - 32f, 7.5f, 0xFF61605A.toInt())
    b.text(label.code, tx, y1 - 18f, 8f, 0xFF1B1C1A.toInt(), Weight.Bold, Align.Start)
    return SheetDoc(listOf(b.build()))
}

private const val LABEL_W = 243f   // 86mm
private const val LABEL_H = 153f   // 54mm
private const val BAND_H  = 30f
private const val QR_SIDE = 108f
private const val WHITE   = -1
