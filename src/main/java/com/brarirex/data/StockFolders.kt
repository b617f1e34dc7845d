package com.brarirex.data

import com.brarirex.data.entities.FinishedStock
import com.brarirex.util.NameMatch

/** Finished goods grouped into folders by the category of their design. */
object StockFolders {
    /** Design title (normalised) → category; designs without a category are left out. */
    fun categoryMap(pairs: List<Pair<String, String>>): Map<String, String> =
        pairs.filter { it.second.isNotBlank() }.associate { NameMatch.normalize(it.first) to it.second.trim() }

    /** The folder of pieces whose design has no category. */
    const val NO_FOLDER = "بی‌پوشه"

    /** [designs]: the different names in the folder; [totalQty]: their pieces together. */
    data class Folder(val name: String, val designs: Int, val totalQty: Int)

    fun folderOf(name: String, categories: Map<String, String>): String =
        categories[NameMatch.normalize(name)] ?: NO_FOLDER

    /** The folders of the shelf [stock], by name. */
    fun folders(stock: List<FinishedStock>, categories: Map<String, String>): List<Folder> =
        stock.groupBy { folderOf(it.name, categories) }
            .map { (f, rows) -> Folder(f, rows.map { NameMatch.normalize(it.name) }.distinct().size, rows.sumOf { it.qty }) }
            .sortedBy { it.name }
}
