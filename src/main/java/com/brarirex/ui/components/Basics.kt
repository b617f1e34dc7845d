package com.brarirex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Spacing steps. */
object Space {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
}

/** Inner padding of a card. */
val CardPadding = 16.dp

enum class PillTone { Brand, Coral, Neutral, Calm, Bad, Strong }

/** How an order sheet leaves the program. */
enum class SheetAction { PRINT, PDF, IMAGE }

/** A plain outlined card whose content is a padded column. */
@Composable
fun AppCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    OutlinedCard(modifier) {
        Column(Modifier.padding(CardPadding), verticalArrangement = Arrangement.spacedBy(Space.sm), content = content)
    }
}
