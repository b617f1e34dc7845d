/*
 * Draws an order-progress tracker from a status string, holding no state of its own, so it redraws
 * from the status and the current Material color scheme. OrderStageBar gets one entry per stage
 * from OrderPipeline.steps; each entry has a stage and a done, current or upcoming state. It
 * stacks three parts: a row of dots joined by line segments, a row of labels, and a caption.
 * StageDot draws each dot according to its state. captionOf reads the same status through
 * OrderPipeline.indexOf and isComplete.
 */
package com.brarirex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brarirex.data.OrderPipeline
import com.brarirex.ui.format.fa
import androidx.compose.material3.ColorScheme

/**
 * Delivery-stage tracker: the order's pipeline steps as checkpoints joined by a
 * line, with a label under each checkpoint and a one-line caption below.
 *
 * It is a pure function of [status]. The three states — done / current / upcoming —
 * are distinguished by fill, stroke and the check glyph.
 */
@Composable
fun OrderStageBar(status: String, modifier: Modifier = Modifier) {
    // The steps are recomputed on every recomposition, so the bar always matches the status it is
    // given.
    val steps = OrderPipeline.steps(status)
    // The color scheme is read once here and passed to StageDot, so the dots and segments share
    // one palette.
    val scheme = MaterialTheme.colorScheme

    Column(modifier = modifier.fillMaxWidth()) {
        // --- Connected dots row ---------------------------------------------
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each step gets an equal-width cell. Inside it, two weight-1 segments surround a
            // fixed 24dp dot, which keeps the dot centered in its cell. The trailing segment of
            // step i and the leading segment of step i+1 meet to form one connector. For the
            // states DONE, CURRENT, UPCOMING, the first connector is fully primary: DONE colors
            // its trailing half and CURRENT colors its leading half. The second connector stays
            // outlineVariant, since CURRENT is not DONE and UPCOMING is upcoming.
            steps.forEachIndexed { i, step ->
                val reachedFromLeft = step.state != OrderPipeline.State.UPCOMING
                val segAfterReached = step.state == OrderPipeline.State.DONE
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Segment before this dot — hidden before the first dot.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(2.dp)
                            .then(
                                if (i == 0) Modifier
                                else Modifier.background(
                                    if (reachedFromLeft) scheme.primary else scheme.outlineVariant
                                )
                            )
                    )
                    // StageDot always takes up 24dp whatever the state, so the segment lengths do
                    // not shift when a step changes state.
                    StageDot(step.state, scheme)
                    // Segment after this dot — hidden after the last dot.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(2.dp)
                            .then(
                                if (i == steps.lastIndex) Modifier
                                else Modifier.background(
                                    if (segAfterReached) scheme.primary else scheme.outlineVariant
                                )
                            )
                    )
                }
            }
        }

        Spacer(Modifier.height(4.dp))

        // --- Labels row (each under its dot) --------------------------------
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // There is one weight-1 label per step, the same count and weight as the dot cells, so
            // each centered label sits under its own dot.
            steps.forEach { step ->
                Text(
                    text = step.stage.label,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = if (step.state == OrderPipeline.State.CURRENT) FontWeight.Bold
                    else FontWeight.Normal,
                    color = when (step.state) {
                        // The current stage is highlighted with the primary color and bold weight,
                        // finished stages use normal text color, and upcoming ones are muted.
                        OrderPipeline.State.CURRENT -> scheme.primary
                        OrderPipeline.State.DONE -> scheme.onSurface
                        OrderPipeline.State.UPCOMING -> scheme.onSurfaceVariant
                    },
                    textAlign = TextAlign.Center,
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        // The caption comes from captionOf rather than from steps, but it reads the same status.
        Text(
            text = captionOf(status),
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun StageDot(state: OrderPipeline.State, scheme: ColorScheme) {
    // The fixed 24dp outer box gives every state the same footprint, even though the visible
    // circle is 18, 24 or 16dp.
    Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) {
        when (state) {
            OrderPipeline.State.DONE -> {
                Box(
                    Modifier
                        .size(18.dp)
                        .background(scheme.primary, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The content description is null, so the check mark is not announced
                    // separately from the labels.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = scheme.onPrimary,
                    )
                }
            }
            // The current step is drawn as a 2dp primary ring around a 12dp filled center, so it
            // stands out from both filled and muted dots.
            OrderPipeline.State.CURRENT -> {
                Box(
                    Modifier
                        .size(24.dp)
                        .border(2.dp, scheme.primary, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(Modifier.size(12.dp).background(scheme.primary, CircleShape))
                }
            }
            // An upcoming step is a smaller muted disc with a thin outline and no inner mark.
            OrderPipeline.State.UPCOMING -> {
                Box(
                    Modifier
                        .size(16.dp)
                        .background(scheme.surfaceVariant, CircleShape)
                        .border(1.5.dp, scheme.outlineVariant, CircleShape),
                )
            }
        }
    }
}

/** One-line caption under the bar, derived from the same pipeline. */
private fun captionOf(status: String): String {
    // The code treats a negative index as a status the pipeline does not contain.
    val idx = OrderPipeline.indexOf(status)
    // The negative case is checked first, so STAGES is never indexed with a negative value. A
    // completed status takes precedence over the step count.
    return when {
        idx < 0 -> "وضعیتِ نامشخص"
        OrderPipeline.isComplete(status) -> "تکمیل شد · ${OrderPipeline.STAGES[idx].label}"
        else -> "قدمِ ${(idx + 1).fa()} از ۵ · ${OrderPipeline.STAGES[idx].label}"
    }
}
