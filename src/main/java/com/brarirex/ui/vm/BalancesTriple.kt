package com.brarirex.ui.vm

/** Folds the three balance measures into a triple. */
internal suspend fun balancesTriple(
    wallet: Long,
    bank: Long,
    profit: Long,
): Triple<Long, Long, Long> = Triple(wallet, bank, profit)
