/*
 * Turns invoice and shelf-label sheets into print jobs or saved PDF and PNG files, and reports
 * each problem as a Persian text instead of throwing. Both public methods build a SheetDoc through
 * the sheet builders, measured with SheetPainter, then pass it to print or save. Each of those
 * applies Watermark to the doc just before output. Dialogs run on the Swing dispatcher and the
 * blocking print or write runs on IO, so the caller's coroutine suspends across both. With no
 * screen, printing is refused and saving writes into outDir under the suggested name.
 */
package com.brarirex.platform

import com.brarirex.data.StockLabel
import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.dataDir
import com.brarirex.pdf.SheetDoc
import com.brarirex.pdf.StockLabelInfo
import com.brarirex.pdf.Watermark
import com.brarirex.pdf.invoiceSheet
import com.brarirex.pdf.stockLabelSheet
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.SheetAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import java.awt.FileDialog
import java.awt.Frame
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.print.PageFormat
import java.awt.print.Printable
import java.awt.print.PrinterJob
import java.io.File
import kotlin.math.min

/**
 * Documents on the desktop: the system print service, PDF through PDFBox and PNG through ImageIO.
 * Every document carries the trial watermark while the licence asks for it. Files go where a save
 * dialog says; with no screen, into the data folder's `documents`.
 */
class DesktopDocs(
    private val settings: Settings,
    private val outDir: File = File(dataDir(), "documents"),
) : Docs {

    /**
     * Builds the label from the stock's name, size and encoded id, then maps print's null result
     * into a successful Outcome. A cancelled print dialog also returns null, so it counts as ok.
     */
    override suspend fun printLabel(stock: FinishedStock, settings: Settings): Docs.Outcome {
        val info = StockLabelInfo(stock.name, stock.size, StockLabel.encode(stock.id))
        val problem = print(stockLabelSheet(info, CompanyPrefs.shopName(settings), SheetPainter), "برچسب ${stock.name}")
        return Docs.Outcome(problem == null, problem)
    }

    override suspend fun orderInvoice(
        order: Order,
        fabrics: List<OrderFabric>,
        workItems: List<OrderWorkItem>,
        payments: List<CustomerPayment>,
        action: SheetAction,
    ): String? {
        val doc = invoiceSheet(order, fabrics, workItems, payments, CompanyPrefs.shopName(settings),
            CompanyPrefs.phone(settings), CompanyPrefs.address(settings), SheetPainter)
        // Each of \ / : * ? " < > | in the order code becomes '-', so the code can serve as a file
        // name. For example, A/12 ends up as A-12 after the fixed prefix.
        val name = "فاکتور-" + order.orderCode.replace(Regex("[\\\\/:*?\"<>|]"), "-")
        // Every SheetAction is handled. A null from any branch means the document was done or the
        // dialog was cancelled.
        return when (action) {
            SheetAction.PRINT -> print(doc, name)
            SheetAction.PDF -> save(doc, "$name.pdf", SheetPainter::writePdf)
            SheetAction.IMAGE -> save(doc, "$name.png", SheetPainter::writePng)
        }
    }

    /**
     * Returns null when printed or when the user cancels the dialog. Otherwise it returns a
     * Persian reason: no screen, no print service, or the message of whatever job.print threw.
     */
    private suspend fun print(doc: SheetDoc, title: String): String? {
        if (GraphicsEnvironment.isHeadless()) return "چاپ ممکن نیست: این دستگاه صفحهٔ نمایش ندارد."
        val job = PrinterJob.getPrinterJob()
        if (job.printService == null) return "هیچ چاپگری پیدا نشد."
        val pages = Watermark.apply(doc).pages
        // Only the first page's paper sets the job's page size. Later pages with other papers are
        // scaled into that format by the Printable below.
        val paper = pages.first().paper
        val format = job.defaultPage().apply {
            this.paper = java.awt.print.Paper().apply {
                setSize(paper.w.toDouble(), paper.h.toDouble())
                // The imageable area starts as the whole paper. validatePage may shrink it to what
                // the printer can reach, which is why the Printable scales.
                setImageableArea(0.0, 0.0, paper.w.toDouble(), paper.h.toDouble())
            }
        }
        job.jobName = title
        job.setPrintable(Printable { g, pf: PageFormat, i ->
            val sheet = pages.getOrNull(i) ?: return@Printable Printable.NO_SUCH_PAGE
            val g2 = g as Graphics2D
            g2.translate(pf.imageableX, pf.imageableY)
            // The printer's margins may leave less than the sheet: shrink it to fit, never enlarge.
            val s = min(1.0, min(pf.imageableWidth / sheet.paper.w, pf.imageableHeight / sheet.paper.h))
            // For example, a 595-point-wide sheet in a 559-point imageable width gives s ≈ 0.94,
            // provided the height ratio is not smaller.
            g2.scale(s, s)
            SheetPainter.paint(g2, sheet)
            Printable.PAGE_EXISTS
        }, job.validatePage(format))
        // printDialog is modal and runs on the Swing thread. A false return means the user
        // cancelled, which is reported as null rather than as a problem.
        if (!withContext(Dispatchers.Swing) { job.printDialog() }) return null
        return withContext(Dispatchers.IO) {
            // job.print blocks while the job is sent, so it runs on IO. Any exception becomes the
            // reason text, falling back to the exception itself when it has no message.
            runCatching { job.print() }.exceptionOrNull()?.let { "چاپ نشد: ${it.message ?: it}" }
        }
    }

    /**
     * Returns null when the file is written or when the dialog is dismissed. Otherwise it returns
     * a Persian reason carrying the writer's exception message.
     */
    private suspend fun save(doc: SheetDoc, name: String, write: (SheetDoc, File) -> Unit): String? {
        // The modal dialogs run as their own Swing event, never inside Compose's dispatch.
        val file = if (GraphicsEnvironment.isHeadless()) File(outDir.apply { mkdirs() }, name) else withContext(Dispatchers.Swing) {
            val d = FileDialog(null as Frame?, "ذخیرهٔ سند", FileDialog.SAVE)
            d.file = name
            d.isVisible = true
            // FileDialog leaves directory or file null when dismissed. Either one being null
            // yields no file, and the method returns null early.
            d.directory?.let { dir -> d.file?.let { File(dir, it) } }
        } ?: return null
        return withContext(Dispatchers.IO) {
            // Because the watermark is applied here, the given writer receives the finished doc,
            // and any exception it throws is turned into the reason text.
            runCatching { write(Watermark.apply(doc), file) }.exceptionOrNull()?.let { "فایل ذخیره نشد: ${it.message ?: it}" }
        }
    }
}
