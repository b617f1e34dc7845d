package com.brarirex.lan

/** Which protocol to speak with a hub, from its ping. */
object ProtocolChoice {
    enum class Use { V2, V1, REFUSE_DOWNGRADE }

    /** Decided on the protocol, not the hub id: a booting hub answers with an empty id. */
    fun decide(pairedV2: Boolean, ping: PingInfo): Use = when {
        ping.protocol >= 2 -> Use.V2
        pairedV2 -> Use.REFUSE_DOWNGRADE
        else -> Use.V1
    }
}
