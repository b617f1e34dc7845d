/*
 * Bundles a worker's in-hand lines and requests, serialising each one through its own toJson and
 * rebuilding it through its parse function.
 */
package com.brarirex.lan

/** Worker-phone sync payload. */
data class WorkerView(
    val person: String,
    val inHand: List<WorkLine>,
    val doneTotal: Int,
    val requests: List<RequestLine>,
    val insideSince: Long?,
) {
    fun toJson(): Map<String, Any?> = mapOf(
        "person" to person,
        "inHand" to inHand.map { it.toJson() },
        "doneTotal" to doneTotal,
        "requests" to requests.map { it.toJson() },
        "insideSince" to insideSince,
    )
    companion object {
        fun parse(o: Map<String, Any?>) = WorkerView(
            person = (jStr(o, "person") ?: "").cap(80),
            inHand = jObjects(o, "inHand").take(500).mapNotNull { WorkLine.parse(it) },
            doneTotal = jInt(o, "doneTotal") ?: 0,
            requests = jObjects(o, "requests").take(200).mapNotNull { RequestLine.parse(it) },
            insideSince = jLong(o, "insideSince"),
        )
    }
}
