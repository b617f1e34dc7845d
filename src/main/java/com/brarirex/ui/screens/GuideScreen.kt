/*
 * Renders a read-only help screen. GuideScreen passes a title and the back callback to AppScreen
 * and fills its content slot with a fixed sequence of GuideCard calls, each given an icon, a
 * heading and a list of text lines. GuideCard holds no state, and its only variation is the
 * highlight flag, which switches the card's container, border and text colours. Nothing is loaded
 * or changed here, so the order of the calls below is the order in which the cards are emitted
 * into AppScreen's content.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.Dashboard
import androidx.compose.material.icons.rounded.FamilyRestroom
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Money
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.AppScreen

/**
 * GuideScreen holds no state of its own. onBack is only forwarded to AppScreen, and this function
 * never invokes it directly.
 */
@Composable
fun GuideScreen(onBack: () -> Unit) {
    AppScreen(title = "راهنما", onBack = onBack) {
        // Only this first card passes highlight = true, so it alone gets the filled
        // secondary-container styling. Every later card falls back to the default false.
        GuideCard(
            icon = Icons.Rounded.Flag,
            title = "راه‌حل هدف ما",
            lines = listOf(
                "ایجاد سیستم مرکزی و Real-Time مدیریت وجه برای جمعیت غرجستان",
                "نظارت مزدور-محور بر May/Tisar و وجوهات شرعی",
                "راه‌حل معیاری برای خدمت به مردم غرجستان",
            ),
            highlight = true,
        )
        // Each string in lines becomes its own bullet row, so the number of entries in the list
        // sets how many rows the card shows.
        GuideCard(
            icon = Icons.Rounded.Dashboard,
            title = "داشبورد",
            lines = listOf(
                "پس از ورود، به‌صورت خودکار به بخش مربوط به نقش شما منتقل می‌شوید.",
                "ادمین: پنل نظارت، تاییدیه‌ها و تنظیم فی نفر",
                "مزدور + اعضا: ثبت واریز می ماهوار و تسر",
                "مزدور + آهنگر: پرداخت رکزات و وجوهات یتیم",
            ),
        )
        // A single-element list still goes through the same forEach in GuideCard, giving exactly
        // one bullet row.
        GuideCard(
            icon = Icons.Rounded.PersonAdd,
            title = "اضافه کردن عضو",
            lines = listOf("فقط ادمین می تواند عضو جدید اضافه کند. نقش مزدور باید در زمان ایجاد انتخاب شود."),
        )
        // Long strings are not split. Each one renders as a single Text that wraps within the
        // card's padded width.
        GuideCard(
            icon = Icons.Rounded.Money,
            title = "فرع و فی نفر",
            lines = listOf(
                "فی نفر جمع میت را دوبار در سال، حمل و یکبار در سال، دنن میت را یک بار در سال، که بعبارت دیگر جمعاً پنج بار در سال از اعضای جماعت بر اساس سال و تاریک اجتماعی برای هر نفر گرفته می شود. این مبلغ توسط ادمین ها تا دوره های انتخاباتی به ماهوار تنظیم می شود.",
                "وجهات جمعه (۱٪ از جلدی) و عیدین جدا از فی نفر تقسیم می شوند و Mazdor نظارت می کند.",
                "آنچه با فی نفر را به ماهوار و بمقامات دولتی پرداخت می شود.",
                "ماهوار = موسسه سرمایه گذاری اطلاعات و فرهنگ",
                "بوکسه = خزانه داری غرجستان",
            ),
        )
        GuideCard(
            icon = Icons.Rounded.AccountBalance,
            title = "واریز ماهوار و تسر",
            lines = listOf("عضو تمبر فی نفر را به‌صورت پرداخت شده یا قرض روشن می‌کند. ماهوار و تسر همزمان واریز می‌شوند. وقتی هر دو پرداخت شوند، تمبر فی‌نفر به‌طور خودکار پاک می‌شود، سپس Mazdor بر پرداخت بوکسه نظارت می‌کند."),
        )
        GuideCard(
            icon = Icons.Rounded.VolunteerActivism,
            title = "پرداخت رکزات",
            lines = listOf("آهنگر فقط تعداد و مقدار رکزات را می‌نویسد. دستگاه سهم رکزات را محاسبه می‌کند."),
        )
        GuideCard(
            icon = Icons.Rounded.FamilyRestroom,
            title = "وجوهات ایتام",
            lines = listOf("آهنگر مبلغ را جمع می‌کند. سپم ایتام از ۶ تا ۱۰ سالگی ۵۰٪، بالاتر ۱۰۰٪ و نابالغ پدرمرده البته نابالغ ۵۰٪ است."),
        )
        // All card text is written inline as literals rather than looked up, so changing any
        // wording means editing these calls directly.
        GuideCard(
            icon = Icons.Rounded.Public,
            title = "دریافت زبان",
            lines = listOf("دری: فارسی، پشتو: پښتو، انگلیسی: English"),
        )
    }
}

// Highlighted cards use the secondary container colours and drop the outline border.
@Composable
private fun GuideCard(icon: ImageVector, title: String, lines: List<String>, highlight: Boolean = false) {
    // Elevation is fixed at 0 dp for both variants. Without a shadow, only the outline border or
    // the highlighted container colour separates a card from the background behind it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (highlight) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(0.dp),
        border = if (highlight) null else BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // The 16 dp inner padding and 8 dp spacing apply equally between the header row and every
        // bullet row.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // With a null contentDescription, accessibility services skip the icon and read
                // only the title. The tint follows the highlight flag so the icon keeps contrast
                // against whichever container colour was chosen.
                Icon(icon, null, Modifier.size(22.dp), tint = if (highlight) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.primary)
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = if (highlight) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurface)
            }
            // The bullet prefix is added here, so strings in lines should not carry their own
            // bullet. An empty list yields a card with only the header row.
            lines.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall, color = if (highlight) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
