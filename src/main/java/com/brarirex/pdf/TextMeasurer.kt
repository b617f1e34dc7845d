package com.brarirex.pdf

/**
 * Measurement for Persian layout: text has a real width, so layout never guesses.
 */
interface TextMeasurer {
    /** Rendered width of [text] at [size] (points) in [weight]. */
    fun width(text: String, size: Float, weight: Weight = Weight.Regular): Float

    /** Wraps [text] into lines that each fit [maxWidth]. */
    fun wrap(text: String, size: Float, maxWidth: Float, weight: Weight = Weight.Regular): List<String>

    /** Vertical advance of one line at [size]. */
    fun lineHeight(size: Float, weight: Weight = Weight.Regular): Float

    /** Total height of [text] wrapped into [maxWidth]. */
    fun height(text: String, size: Float, maxWidth: Float, weight: Weight = Weight.Regular): Float =
        wrap(text, size, maxWidth, weight).size * lineHeight(size, weight)
}
