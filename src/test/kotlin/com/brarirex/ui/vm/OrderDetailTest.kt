/*
 * Creates an order with one fabric line and one work item, then opens it in OrderDetailViewModel
 * and reads back its order, fabrics and work items. From these it draws the invoice sheet with the
 * watermark applied and looks for the line names, the order code and the trial mark among the
 * drawn texts. It then saves the invoice as a PDF through DesktopDocs and opens the file to count
 * its pages. The licence is loaded from settings kept in a fresh temporary folder.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.repo.createOrder
import com.brarirex.licence.LicenceGate
import com.brarirex.pdf.DrawOp
import com.brarirex.pdf.Watermark
import com.brarirex.pdf.invoiceSheet
import com.brarirex.platform.DesktopDocs
import com.brarirex.platform.SheetPainter
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.SheetAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import java.awt.GraphicsEnvironment
import java.io.File
import java.nio.file.Files

class OrderDetailTest : VmTest() {
    @Test fun theInvoiceOfAnOpenedOrderIsSavedAsPdfWithItsLinesAndTheTrialMark() = runBlocking {
        // Skipped unless the JVM runs headless.
        assumeTrue(GraphicsEnvironment.isHeadless())
        val dir = Files.createTempDirectory("khayatyar-order").toFile()
        val settings = Settings(dir)
        LicenceGate.load(settings)
        // 20 units of fabric in stock at 100 each.
        stock(db, "کتان", "متر", 20.0, 100.0)
        val made = repo.createOrder(
            Order(orderCode = "", customerName = "احمد", designTitle = "پیراهن", qty = 4, agreedPrice = 8000),
            listOf(OrderFabric(orderId = "", name = "کتان", unit = "متر", amount = 6.0, total = 0)),
            listOf(OrderWorkItem(orderId = "", title = "اتو", price = 400)),
        )
        val vm = OrderDetailViewModel(repo, made.id).kept()
        val order = withTimeout(5_000) { vm.order.first { it != null } }!!
        val fabrics = withTimeout(5_000) { vm.fabrics.first { it.isNotEmpty() } }
        val work = withTimeout(5_000) { vm.workItems.first { it.isNotEmpty() } }
        // The fabric line was passed with total 0, and it reads 6 × 100 = 600.
        assertEquals(600L, fabrics.single().total)
        // The order's card reads each line's estimate snapshot: its name and amount.
        assertEquals("اتو" to 400.0, work.single().let { it.itemName to it.calculatedAmount })

        // Draws the invoice with the watermark, then keeps the text of every text op on every
        // page.
        val texts = Watermark.apply(invoiceSheet(order, fabrics, work, vm.payments.value, "", "", "", SheetPainter))
            .pages.flatMap { it.ops }.filterIsInstance<DrawOp.Text>().map { it.text }
        assertTrue(listOf("کتان", "اتو", order.orderCode, "آزمایشی").all { w -> texts.any { w in it } })

        val out = File(dir, "documents")
        // A null result from orderInvoice is taken as success here.
        assertNull(DesktopDocs(settings, out).orderInvoice(order, fabrics, work, vm.payments.value, SheetAction.PDF))
        // Exactly one PDF is written to the documents folder, and it has a single page.
        Loader.loadPDF(out.listFiles()!!.single { it.name.endsWith(".pdf") }).use { assertEquals(1, it.numberOfPages) }
    }
}
