package com.brarirex.ui.components

/**
 * Shared glassmorphism tokens. One source of truth for glass opacities so everything in the glass
 * stack stays consistent — change a value here and it propagates everywhere.
 */
internal object GlassTokens {
    /** Gloss fill opacity. */
    const val FILL_ALPHA = 0.80f
    /** Glass edge (rim) opacity. */
    const val EDGE_ALPHA = 0.60f
    /** Shadow opacity under the glass elements. */
    const val SHADOW_ALPHA = 0.08f
    /** Opacity of glass on dark surfaces. */
    const val ON_DARK_ALPHA = 0.95f
}
