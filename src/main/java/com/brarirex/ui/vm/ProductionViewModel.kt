package com.brarirex.ui.vm

// Kostenschätzung je Stück: Stoff-Bezug (Bezugspositionen, Menge ×
// Durchschnittspreis) je Stück PLUS Arbeitskosten (die Zeilen mit
// Preis > 0). Ohne Menge 0.
fun ProductionUi.estimatedUnitCost(): Long {
    val q = qty.toIntOrNull()?.takeIf { it > 0 } ?: return 0
    // Ohne freie Positionen zählt die gerade gewählte Position mit.
    val all = lines.ifEmpty {
        amount.toDoubleOrNull()?.takeIf { it > 0 && pickedName.isNotBlank() }?.let {
            listOf(ConsumeLine(pickedName, pickedUnit, it,
                perPiece = amountPerPiece, avgPrice = pickedAvgPrice))
        }.orEmpty()
    }
    val materials = all.sumOf { (if (it.perPiece) it.amount * q else it.amount) * it.avgPrice }
    // E.g. q=3, perPiece amount 2, avgPrice 50: 300/3 = 100, plus positive work prices; fractions
    // truncate.
    return (materials / q).toLong() + workItems.filter { it.price > 0 }.sumOf { it.price }
}
