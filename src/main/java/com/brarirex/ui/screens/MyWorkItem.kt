/*
 * Renders one lazy-list card summarising the worker's current jobs, this week's deliveries and
 * wage, and any unpaid balance, all read from a single State<MyWorkUi>. Because the State itself
 * is passed and its value is read inside the card, any change to it recomposes this item.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.MyWorkUi

@Composable
fun LazyItemScope.MyWorkItem(ui: State<MyWorkUi>) {
    androidx.compose.material3.Card(
        modifier = Modifier
            .fillMaxWidth(),
        colors = androidx.compose.material3.CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        ),
        elevation = androidx.compose.material3.CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Read once so every text uses the colour meant to contrast with the primaryContainer
            // card background.
            val onColor = MaterialTheme.colorScheme.onPrimaryContainer
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(ui.value.label, color = onColor, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // The rating appears only for a non-null score with at least one star, e.g. stars
                // = 3 gives ★★★☆☆; stars must not exceed 5, since a negative count makes repeat
                // throw.
                ui.value.score?.takeIf { it.stars > 0 }?.let { sc ->
                    val stars = "★".repeat(sc.stars) + "☆".repeat(5 - sc.stars)
                    Text(stars, color = onColor)
                }
            }
            // The job count is the size of the inProgress list, while the piece total comes from
            // inProgressPieces.
            Text("زیرِ دست: ${fa(ui.value.inProgress.size)} کار (${fa(ui.value.inProgressPieces)} عدد)", color = onColor, style = MaterialTheme.typography.bodyMedium)
            Text("این هفته: ${fa(ui.value.weekPieces)} عدد تحویل • ${afn(ui.value.weekWage)}", color = onColor, style = MaterialTheme.typography.bodySmall)
            // Shown only for a positive amount; zero or negative hides the line.
            if (ui.value.unpaidWage > 0) Text("طلبِ تسویه‌نشدهٔ من: ${afn(ui.value.unpaidWage)}", color = onColor, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        }
    }
}
