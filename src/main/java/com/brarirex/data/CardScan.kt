package com.brarirex.data

/**
 * What a card read turned into. Sealed, not a flag, because each outcome has
 * different things to show: who checked in or out, who tapped again too soon,
 * that nobody here knows this card, or that it was not a card of ours.
 */
sealed interface CardScan {
    /**
     * checkedIn says whether this tap counted as a check-in or a check-out.
     */
    data class Recorded(val name: String, val checkedIn: Boolean, val at: Long) : CardScan

    /** A repeated tap that came too soon after the previous one. */
    data class TooSoon(val name: String, val isIn: Boolean) : CardScan

    /**
     * A card of ours that no one here is registered to.
     */
    data object Unknown : CardScan

    /** The payload was not one of ours. */
    data object NotACard : CardScan
}
