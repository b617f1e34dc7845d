/*
 * Measures and paints sheets with Java2D, using the same fonts and right-to-left layout for both,
 * so the widths used at layout time follow the drawn text. Every measurement and drawing goes
 * through layout, which builds an RTL TextLayout. paint replays a sheet's operations onto any
 * Graphics2D, and image rasterises a sheet on white. writePng and writePdf build files from those
 * images, while DesktopDocs uses paint directly for printing.
 */
package com.brarirex.platform

import com.brarirex.pdf.Align
import com.brarirex.pdf.DrawOp
import com.brarirex.pdf.Sheet
import com.brarirex.pdf.SheetDoc
import com.brarirex.pdf.TextMeasurer
import com.brarirex.pdf.Weight
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.font.TextAttribute
import java.awt.font.TextLayout
import java.awt.geom.Rectangle2D
import java.awt.geom.RoundRectangle2D
import java.awt.image.BufferedImage
import java.io.File
import java.text.AttributedString
import javax.imageio.ImageIO
import kotlin.math.roundToInt

/**
 * Sheets through Java2D: TextLayout shapes Persian and lays it out right to left, in an installed
 * family that has Arabic-script glyphs (DejaVu Sans), else the logical sans-serif font.
 */
object SheetPainter : TextMeasurer {
    /**
     * The family is chosen once, when the object is first used, from the fonts installed at that
     * moment.
     */
    private val family = "DejaVu Sans".takeIf {
        it in GraphicsEnvironment.getLocalGraphicsEnvironment().availableFontFamilyNames
    } ?: Font.SANS_SERIF
    /**
     * The measuring context has no transform and uses antialiasing and fractional metrics,
     * matching the hints paint sets before it draws text.
     */
    private val frc = FontRenderContext(null, true, true)

    /**
     * The font is made at size 1 and then derived to the float size, because the Font constructor
     * takes only integer sizes.
     */
    private fun font(size: Float, weight: Weight) =
        Font(family, if (weight == Weight.Bold) Font.BOLD else Font.PLAIN, 1).deriveFont(size)

    /**
     * Forcing the RTL run direction makes bidi lay Persian out right to left, while embedded Latin
     * or digit runs keep their own order.
     */
    private fun layout(text: String, size: Float, weight: Weight, frc: FontRenderContext): TextLayout {
        val s = AttributedString(text)
        s.addAttribute(TextAttribute.FONT, font(size, weight))
        s.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL)
        return TextLayout(s.iterator, frc)
    }

    /**
     * A TextLayout cannot be built from an empty string, so empty text is given a width of 0 up
     * front.
     */
    override fun width(text: String, size: Float, weight: Weight): Float =
        if (text.isEmpty()) 0f else layout(text, size, weight, frc).advance

    /**
     * Line height is taken from the line metrics (ascent, descent and leading) of an Arabic-script
     * letter in this font.
     */
    override fun lineHeight(size: Float, weight: Weight): Float =
        font(size, weight).getLineMetrics("ا", frc).height

    /**
     * Hard breaks split paragraphs first, then words fill a line until adding the next one would
     * exceed maxWidth. A word wider than maxWidth still gets its own line, and an empty paragraph
     * yields one empty line. For example, with words 30 wide and a space 10, "a b" measures 70 and
     * fits maxWidth 70, but "a b c" at 110 does not, giving lines "a b" and "c".
     */
    override fun wrap(text: String, size: Float, maxWidth: Float, weight: Weight): List<String> =
        text.split('\n').flatMap { para ->
            val lines = ArrayList<String>()
            var line = ""
            for (word in para.split(' ').filter { it.isNotEmpty() }) {
                val next = if (line.isEmpty()) word else "$line $word"
                if (line.isNotEmpty() && width(next, size, weight) > maxWidth) { lines += line; line = word } else line = next
            }
            lines + line
        }

    /** Paints [sheet] in points onto [g]. */
    fun paint(g: Graphics2D, sheet: Sheet) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)
        // Operations are painted in list order, so later ones cover earlier ones.
        for (op in sheet.ops) when (op) {
            is DrawOp.Rect -> {
                g.color = Color(op.color, true)
                // Square rects (QR modules among them) stay unsmoothed, so touching ones show no seam.
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    if (op.radius > 0f) RenderingHints.VALUE_ANTIALIAS_ON else RenderingHints.VALUE_ANTIALIAS_OFF)
                val w = op.x1 - op.x0
                val h = op.y1 - op.y0
                // RoundRectangle2D takes the arc's full width and height, so the radius is
                // doubled.
                g.fill(if (op.radius > 0f) RoundRectangle2D.Float(op.x0, op.y0, w, h, op.radius * 2, op.radius * 2)
                    else Rectangle2D.Float(op.x0, op.y0, w, h))
            }
            is DrawOp.Text -> if (op.text.isNotEmpty()) {
                val t = layout(op.text, op.size, op.weight, g.fontRenderContext)
                val left = when (op.align) {
                    // Start is the right edge, as suits RTL text. At x 500 with an advance of 80,
                    // Start puts the left edge at 420, End at 500 and Center at 460.
                    Align.Start -> op.x - t.advance
                    Align.End -> op.x
                    Align.Center -> op.x - t.advance / 2
                }
                g.color = Color(op.color, true)
                // TextLayout draws from the baseline, so ascent is added to turn the op's top y
                // into a baseline.
                t.draw(g, left, op.y + t.ascent)
            }
        }
    }

    /** [sheet] on white, [scale] pixels to the point. */
    fun image(sheet: Sheet, scale: Float): BufferedImage {
        // Pixel size is the paper in points times scale, rounded. A4 at scale 2 gives 1190 × 1684
        // pixels.
        val img = BufferedImage((sheet.paper.w * scale).roundToInt(), (sheet.paper.h * scale).roundToInt(), BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, img.width, img.height)
        // Scaling after the white fill lets paint work in points while the fill covers every
        // pixel.
        g.scale(scale.toDouble(), scale.toDouble())
        paint(g, sheet)
        g.dispose()
        return img
    }

    /** A PNG of [doc] at 144 dpi, its pages one under another. */
    fun writePng(doc: SheetDoc, file: File) {
        // Scale 2 is 144 dpi at 72 points per inch. The output is as wide as the widest page and
        // as tall as all pages together, with each page drawn at x 0.
        val pages = doc.pages.map { image(it, 2f) }
        val out = BufferedImage(pages.maxOf { it.width }, pages.sumOf { it.height }, BufferedImage.TYPE_INT_RGB)
        val g = out.createGraphics()
        var y = 0
        pages.forEach { g.drawImage(it, 0, y, null); y += it.height }
        g.dispose()
        ImageIO.write(out, "png", file)
    }

    /** A PDF of [doc]: each page drawn as a 216 dpi image, since PDF text would not be shaped. */
    fun writePdf(doc: SheetDoc, file: File) {
        PDDocument().use { pd ->
            for (sheet in doc.pages) {
                // Each PDF page keeps its sheet's size in points. The image, rendered at scale 3
                // (216 dpi), is stretched over the whole page, so PDF's bottom-left origin has no
                // effect.
                val page = PDPage(PDRectangle(sheet.paper.w, sheet.paper.h))
                pd.addPage(page)
                val img = LosslessFactory.createFromImage(pd, image(sheet, 3f))
                PDPageContentStream(pd, page).use { it.drawImage(img, 0f, 0f, sheet.paper.w, sheet.paper.h) }
            }
            // save runs before use closes the document.
            pd.save(file)
        }
    }
}
