/*
 * Renders a stock label and an invoice as sheet documents, stamps each with the watermark, writes
 * it to a PNG through SheetPainter and reads the file back to check its pixel size. Loading
 * LicenceGate from an empty directory first leaves it on a fresh trial, the state whose watermark
 * the test looks for.
 */
package com.brarirex.pdf

import com.brarirex.data.StockLabel
import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.licence.LicenceGate
import com.brarirex.platform.SheetPainter
import com.brarirex.prefs.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

class DocsTest {
    @Test fun labelAndInvoiceRenderAsA4PngsAndTheTrialStampsTheWatermark() {
        val dir = Files.createTempDirectory("khayatyar-docs").toFile()
        LicenceGate.load(Settings(dir))
        // The label carries the code StockLabel makes for the number 42.
        val label = stockLabelSheet(StockLabelInfo("پیراهنِ مردانه", "L", StockLabel.encode(42)), "خیاطیِ نمونه", SheetPainter)
        val order = Order(orderCode = "ORD-7", customerName = "احمد", qty = 2, agreedPrice = 5000)
        val id = order.id.toString()
        // The invoice gets one fabric line, one work line and one customer payment, all tied to
        // the order's id.
        val invoice = invoiceSheet(order, listOf(OrderFabric(orderId = id, name = "کتان", unit = "متر", amount = 3.5, total = 1200)),
            listOf(OrderWorkItem(orderId = id, title = "دوخت", price = 2000)),
            listOf(CustomerPayment(orderId = id, amount = 1500, source = "CUSTOMER")), "خیاطیِ نمونه", "0700", "کابل", SheetPainter)
        for ((name, doc) in listOf("label" to label, "invoice" to invoice)) {
            val file = File(dir, "$name.png")
            SheetPainter.writePng(Watermark.apply(doc), file)
            val img = ImageIO.read(file)
            // 1190 × 1684 pixels is an A4 page of 595 × 842 points drawn at twice that scale.
            assertEquals(1190 to 1684, img.width to img.height)
        }
        val page = label.pages.single()
        val stamped = Watermark.apply(page)
        // The watermark adds exactly three drawing ops to a page, one of them the trial text.
        assertEquals(page.ops.size + 3, stamped.ops.size)
        assertTrue(stamped.ops.any { it is DrawOp.Text && it.text.contains("آزمایشی") })
    }
}
