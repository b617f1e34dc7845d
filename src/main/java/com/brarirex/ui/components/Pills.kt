/*
 * Builds small rounded labels and translucent card surfaces from the current Material colour
 * scheme. Pill and CountPill clip to the shared pillShape before filling, so the fill and padding
 * stay inside the rounded outline. Pill gets its background and text colours from pillColors,
 * which maps each PillTone to a fill and its matching on-colour. glassSurface chains shadow, clip,
 * fill and border; glass feeds it colours taken from the scheme, and GlassCard wraps caller
 * content in a glass box.
 */
package com.brarirex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brarirex.ui.format.fa
import com.brarirex.ui.theme.Radius
import com.brarirex.ui.theme.pillShape

/**
 * Rounded status pill with an optional leading icon. Renders nothing when
 * [text] is blank.
 */
@Composable
fun Pill(
    text: String,
    modifier: Modifier = Modifier,
    tone: PillTone = PillTone.Brand,
    icon: ImageVector? = null,
) {
    // The early return emits nothing at all, so a blank or whitespace-only label leaves no empty
    // coloured capsule behind.
    if (text.isBlank()) return
    val (bg, fg) = pillColors(tone)
    // Order matters: clip comes before background so the fill follows the pill shape, and padding
    // comes last so it lies inside the fill.
    val pillModifier = modifier
        .clip(pillShape)
        .background(bg)
        .padding(horizontal = 12.dp, vertical = 4.dp)
    Row(
        modifier = pillModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        if (icon != null) {
            // The icon is decorative, so it has no content description, and it shares the text's
            // tint so both read against the same background.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = fg
            )
        }
        // One line with ellipsis keeps the pill a single row; long text is cut short instead of
        // making the capsule taller.
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = fg,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Only reads the theme. Each tone pairs a fill with its on-colour; for example, Bad gives
 * errorContainer behind onErrorContainer text. Strong is the only tone that uses a full-strength
 * primary fill instead of a container colour. The when covers every tone, so a new PillTone needs
 * a branch here.
 */
@ReadOnlyComposable
@Composable
fun pillColors(tone: PillTone): Pair<Color, Color> {
    val c = MaterialTheme.colorScheme
    return when (tone) {
        PillTone.Brand -> c.primaryContainer to c.onPrimaryContainer
        PillTone.Coral -> c.secondaryContainer to c.onSecondaryContainer
        PillTone.Neutral -> c.surfaceVariant to c.onSurfaceVariant
        PillTone.Calm -> c.tertiaryContainer to c.onTertiaryContainer
        PillTone.Bad -> c.errorContainer to c.onErrorContainer
        PillTone.Strong -> c.primary to c.onPrimary
    }
}

/** Numeric count badge; uses the secondary colours when [urgent]. */
@Composable
fun CountPill(count: Int, modifier: Modifier = Modifier, urgent: Boolean = false) {
    val c = MaterialTheme.colorScheme
    // Both colours switch on the same flag, so the text is always the on-colour of the fill used.
    val bg = if (urgent) c.secondary else c.primary
    val fg = if (urgent) c.onSecondary else c.onPrimary
    // The Text carries the clip, fill and padding itself, so the badge width grows with the length
    // of the displayed count.
    Text(
        text = fa(count),
        modifier = modifier
            .clip(pillShape)
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = fg,
        fontWeight = FontWeight.SemiBold
    )
}

/** Shadowed, clipped, filled surface with a 1dp edge in the given colours. */
fun Modifier.glassSurface(
    shape: Shape,
    fill: Color,
    edge: Color,
    shadowTint: Color,
    elevation: Dp = 8.dp,
): Modifier = this
    .shadow(
        elevation = elevation,
        shape = shape,
        clip = false,
        ambientColor = shadowTint,
        spotColor = shadowTint
    )
    .clip(shape)
    .background(fill)
    .border(1.dp, edge, shape)

/** [glassSurface] tinted from the current colour scheme. */
@Composable
fun Modifier.glass(
    shape: Shape = RoundedCornerShape(Radius.xl),
    elevation: Dp = 8.dp,
    fillAlpha: Float = GlassTokens.FILL_ALPHA,
): Modifier {
    // With the default fillAlpha of 0.8, the fill is surface at 80% opacity, the edge is surface
    // at 60%, and the shadow is primary at 8%.
    val c = MaterialTheme.colorScheme
    // glassSurface draws the shadow with clip = false before clipping, so the shadow falls outside
    // the shape while the fill and border are cut to it.
    return glassSurface(
        shape = shape,
        fill = c.surface.copy(alpha = fillAlpha),
        edge = c.surface.copy(alpha = GlassTokens.EDGE_ALPHA),
        shadowTint = c.primary.copy(alpha = GlassTokens.SHADOW_ALPHA),
        elevation = elevation
    )
}

/** Card on a [glass] surface; content is laid out in a padded column. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    contentPadding: Dp = CardPadding,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The glass goes on the outer Box and the padding on the inner Column, so the content is inset
    // within the glass edge.
    Box(modifier.glass()) {
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(Space.sm)
        ) {
            // Content runs in ColumnScope, so callers can use column modifiers; their children are
            // spaced by Space.sm.
            content()
        }
    }
}
