/*
 * Builds the owner's dashboard from a single digest state in HubDashboardViewModel, plus a
 * separate DashboardStats state for open wages. Each digest section goes through FigureCard, which
 * draws the body only for a known figure and otherwise shows the reason text. Because of that, a
 * section body never handles an unknown value itself. Phone requests get approve and reject
 * buttons when vm.canDecide allows. Alert rows that carry a route navigate through onOpen, and
 * clicking the message line clears it.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.data.Figure
import com.brarirex.data.HubDigest
import com.brarirex.data.OrderPipeline
import com.brarirex.data.entities.syncRequestLabel
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.components.signalText
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.DashboardStats
import com.brarirex.ui.vm.HubDashboardViewModel

/** A digest figure: its lines once known, else the plain reason it is not. */
@Composable
private fun <T> FigureCard(title: String, f: Figure<T>, body: @Composable ColumnScope.(T) -> Unit) = SectionCard(title) {
    when (f) {
        is Figure.Known -> body(f.value)
        is Figure.Unknown -> Text(f.reason, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The landing pane: the owner's digest of the whole workshop, phone requests to decide, and open wages. */
@Composable
fun DashboardScreen(vm: HubDashboardViewModel, stats: State<DashboardStats>, onOpen: (String) -> Unit, onBack: () -> Unit) {
    val d by vm.digest.collectAsState()
    val message by vm.message.collectAsState()
    AppScreen("داشبورد", onBack) {
        // Clicking the message calls clearMessage.
        message?.let { (text, error) ->
            Text(text, color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                modifier = Modifier.clickable(onClick = vm::clearMessage))
        }
        FigureCard("هشدارها", d.alerts) { a ->
            Text("${fa(a.urgent)} فوری • ${fa(a.warn)} هشدار • ${fa(a.total)} در کل")
            // Rows without a route are not clickable, because the click is disabled when route is
            // null.
            a.top.forEach { r -> Text("• ${r.title}", Modifier.clickable(enabled = r.route != null) { r.route?.let(onOpen) }) }
        }
        FigureCard("درخواست‌های گوشی", d.requests) { list ->
            if (list.isEmpty()) Text("درخواستی منتظر نیست.")
            list.forEach { r ->
                Text("${syncRequestLabel(r.type)} — ${r.worker}: ${r.summary}")
                // Decision buttons appear only for requests the view model says can be decided.
                if (vm.canDecide(r)) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { vm.approve(r) }) { Text("تأیید") }
                    TextButton(onClick = { vm.reject(r) }) { Text("رد") }
                }
            }
        }
        // Late orders are listed before those due today, and the combined list is cut to
        // HubDigest.TOP lines. For example, with TOP at 5, 3 late and 4 due show all 3 late and 2
        // due.
        FigureCard("سفارش‌های امروز", d.today) { t ->
            StatRow("سررسیدِ امروز", fa(t.dueToday.size))
            StatRow("دیرشده", fa(t.late.size), color = if (t.late.isEmpty()) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            StatRow("سفارشِ تازهٔ امروز", fa(t.createdToday))
            (t.late + t.dueToday).take(HubDigest.TOP).forEach { o -> Text("${o.code} ${o.customer} — ${o.title}") }
        }
        // A null oldestDays leaves the right-hand text empty.
        FigureCard("آماده برای تحویل", d.ready) { r -> StatRow("${fa(r.count)} سفارش", r.oldestDays?.let { "کهنه‌ترین ${fa(it)} روز" } ?: "") }
        FigureCard("در کارگاه", d.inside) { list ->
            if (list.isEmpty()) Text("کسی ورود نزده.")
            // Long stays use the error colour. Others use Unspecified, which keeps the text's
            // default colour.
            list.forEach { StatRow(it.name, "${fa(it.hours)} ساعت", color = if (it.long) MaterialTheme.colorScheme.error else androidx.compose.ui.graphics.Color.Unspecified) }
        }
        // zip pairs each stage with its count and stops at the shorter list.
        FigureCard("خطِ تولید", d.pipeline) { p ->
            OrderPipeline.STAGES.zip(p.counts).forEach { (s, n) -> StatRow(s.label, fa(n)) }
            StatRow("گیر کرده", fa(p.stuck))
        }
        FigureCard("در خطرِ دیرکرد", d.atRisk) { list ->
            if (list.isEmpty()) Text("سفارشی در خطر نیست.")
            list.forEach { StatRow("${it.code} ${it.customer}", "${fa(it.lateDays)} روز دیر") }
        }
        FigureCard("پول", d.money) { m ->
            StatRow("صندوق", m.wallet.afn()); StatRow("بانک", m.bank.afn()); StatRow("صندوقِ سود", m.profit.afn())
        }
        // The reassurance line appears only when there are no signals.
        FigureCard("سلامتِ مالی", d.health) { h -> h.signals.forEach { Text(signalText(it)) }; if (h.signals.isEmpty()) Text("نشانهٔ نگرانی نیست.") }
        // The change row appears only when the percentage is known.
        FigureCard("فروشِ ۳۰ روز", d.sales) { s ->
            StatRow("فروش", s.last30.afn())
            (s.changePct as? Figure.Known)?.let { StatRow("نسبت به ۳۰ روزِ پیش", "${fa(it.value)}٪") }
        }
        // Debtors not yet contacted today are emphasized. The total row appears only when its
        // figure is known.
        FigureCard("پیگیریِ طلبِ امروز", d.debts) { list ->
            list.forEach { StatRow("${it.name} (${it.reason})", it.amount.afn(), emphasize = !it.contactedToday) }
            (d.debtsTotal as? Figure.Known)?.let { StatRow("جمع", it.value.afn(), emphasize = true) }
        }
        // Open wages come from the separate stats state, not from the digest.
        OpenWagesCard(stats)
        // A known days figure shows as a number of days. An unknown figure shows the below-minimum
        // label instead.
        FigureCard("مواد", d.materials) { list ->
            list.forEach { m -> StatRow("${m.name} (${m.unit})", (m.days as? Figure.Known)?.let { "${fa(it.value)} روز" } ?: "زیرِ حدِ کم") }
        }
        FigureCard("کالای آماده", d.products) { p ->
            p.restock.forEach { StatRow("${it.name} ${it.size}", "${fa(it.make)} عدد بدوزید") }
            // Dead stock value is shown only when there is dead stock.
            if (p.dead.isNotEmpty()) StatRow("راکد", p.deadValue.afn())
        }
        FigureCard("زیرِ قیمتِ تمام‌شده", d.belowCost) { list ->
            list.forEach { StatRow("${it.name} ${it.size}", "${it.usualPrice.afn()} < ${it.cost.afn()}", color = MaterialTheme.colorScheme.error) }
        }
        FigureCard("دستگاه‌های وصل", d.devices) { v ->
            StatRow("روشن", fa(v.online))
            // A device with no last-seen time shows empty text.
            v.list.forEach { StatRow("${it.name} — ${it.person}", it.lastSeen?.let(PersianDate::shortWithTime) ?: "") }
        }
    }
}
