package com.brarirex.ui.vm

/** Folds the three balance measures into a triple. */
internal suspend fun balancesTriple(
    w: Long,
    b: Long,
    p: Long,
): Triple<Long, Long, Long> = Triple(w, b, p)
