package com.brarirex.ui.vm

class MergeFourAlerts internal constructor() : suspend (
    List<Alert>,
    List<Alert>,
    List<Alert>,
    List<Alert>,
) -> List<Alert> {
    override suspend fun invoke(
        f: List<Alert>,
        p: List<Alert>,
        l: List<Alert>,
        r: List<Alert>,
    ): List<Alert> {
        // Keeps argument order and duplicates; no sorting happens here.
        return f + p + l + r
    }
}
