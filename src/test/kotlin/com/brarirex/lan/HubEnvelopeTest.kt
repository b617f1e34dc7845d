package com.brarirex.lan

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

/** A sealed sync request opens once; a tampered one or a replayed nonce is refused. */
class HubEnvelopeTest {
    @Test fun tamperedOrReplayedRequestsAreRefused() {
        val key = LanPrims.random(32)
        val now = 1_700_000_000_000L
        val sealed = HubEnvelope.sealRequest("device-0001", key, "/v2/sync", now, mapOf("v" to 2L))
        val head = HubEnvelope.readHead { sealed.headers[it] }!!
        assertNotNull(HubEnvelope.openRequest(head, key, "/v2/sync", sealed.body))
        // Another time in the header, another path or a flipped byte in the box: the tag fails.
        assertNull(HubEnvelope.openRequest(HubEnvelope.Head(head.deviceId, now + 1, head.nonce), key, "/v2/sync", sealed.body))
        assertNull(HubEnvelope.openRequest(head, key, "/v2/pair", sealed.body))
        val box = LanCrypto.unb64(LanJson.parseObject(sealed.body)!!.jStr("box")!!)!!.also { it[0] = (it[0] + 1).toByte() }
        assertNull(HubEnvelope.openRequest(head, key, "/v2/sync", LanJson.write(mapOf("box" to LanCrypto.b64(box)))))
        // The same nonce a second time is a replay.
        val guard = ReplayGuard(clock = { now })
        assertEquals(ReplayGuard.Verdict.Ok, guard.admit(head.deviceId, head.nonce, now))
        assertEquals(ReplayGuard.Verdict.Replay, guard.admit(head.deviceId, head.nonce, now))
    }
}
