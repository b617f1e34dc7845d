package com.brarirex.data

import com.brarirex.util.NameMatch

/** Finished goods grouped into folders by the category of their design. */
object StockFolders {
    /** Design title (normalised) → category; designs without a category are left out. */
    fun categoryMap(pairs: List<Pair<String, String>>): Map<String, String> =
        pairs.filter { it.second.isNotBlank() }.associate { NameMatch.normalize(it.first) to it.second.trim() }
}
