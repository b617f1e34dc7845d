/*
 * Runs a LanHub on the loopback address and drives it end to end with a HubClient: ping, pairing
 * by code, approval on the hub, polling for the grant, then a sync that carries one attendance
 * check-in. The hub writes into the in-memory Db that the LanHost hands it as its ledger, so the
 * check-in it queues can be read back through Repo. The last part wraps the transport so that a
 * phone HubSession's sync stops just before its network call, enqueues a command while it is
 * stopped, and then checks what stays in the phone's outbox. The hub is stopped in the finally
 * block whatever the assertions do.
 */
package com.brarirex.lan

import com.brarirex.AppVersion
import com.brarirex.data.Db
import com.brarirex.data.repo.Repo
import com.brarirex.prefs.LanPrefs
import com.brarirex.prefs.Settings
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** A hub on the loopback address only; the client uses the code's own loopback switch. */
class HubLoopbackTest {
    private val loopback = InetAddress.getLoopbackAddress()

    @Test fun pairApproveSyncAndAWorkerRequestWaits() = runBlocking {
        val db = Db.inMemory()
        val settings = Settings(Files.createTempDirectory("hub-test").toFile())
        LanPrefs.setCode(settings, "123456")
        // Binding port 0 lets the OS pick a free port; the socket is closed again at once so the
        // hub can bind that port itself.
        val port = ServerSocket(0, 1, loopback).use { it.localPort }
        val hub = LanHub(bindAddress = loopback, port = port, licenceLoaded = {}, machine = { "test-machine" })
        val host = object : LanHost {
            override val kind = DeviceKind.COMPUTER
            override val deviceName = "کامپیوترِ آزمون"
            override fun localIp() = loopback.hostAddress
            override fun networks() = emptyMap<String, LanNetwork>()
            override fun ledger() = db
        }
        val ip = loopback.hostAddress
        try {
            assertTrue(hub.start(settings, host))
            val client = HubClient(hubTransport(allowLoopback = true))
            assertTrue(client.ping(ip, port) is LanResult.Ok)

            var window: HubPairing.View? = null
            // Polls up to 50 times with 100 ms between tries, about five seconds in all, until the
            // hub has a pairing window open whose code the phone can send.
            for (i in 1..50) { window = hub.openPairing(); if (window != null) break; delay(100) }
            val phone = PhoneInfo("گوشیِ احمد", "test", AppVersion.current, HubRole.WORKER)
            val asked = client.requestPair(ip, port, PairVia.CODE, window!!.code.encodeToByteArray(), phone)
            val pending = (asked as LanResult.Ok).value
            // A null from approvePairing is what the test expects after approving the pending
            // worker under the name "احمد".
            assertNull(hub.approvePairing(HubRole.WORKER, "احمد"))
            val grant = (client.pollPair(pending) as LanResult.Ok).value
            assertEquals(PairState.APPROVED, grant.state)

            // The phone's credential is built from the approved grant; deviceId and deviceKey are
            // asserted non-null here.
            val cred = DeviceCred(grant.deviceId!!, grant.deviceKey!!, grant.hubId, grant.hubName, HubRole.WORKER, grant.person)
            val now = System.currentTimeMillis()
            val checkIn = OutboxWire("check-in-0001", now, HubCommand.ATTENDANCE_IN.wire, emptyMap())
            // The hub answers the single check-in with one ack of status QUEUED and a snapshot
            // naming the approved person, and it stores the check-in as a pending request in the
            // ledger.
            val r = client.sync(cred, ip, port, SyncAsk(now, "", listOf(checkIn), AppVersion.current, "test"), 0)
            assertTrue(r.toString(), r is SyncResult.Ok)
            assertTrue(r.toString(), r is SyncResult.Ok)
            assertEquals(AckStatus.QUEUED, (r as SyncResult.Ok).reply.acks.single().status)
            assertEquals("احمد", r.reply.snapshot?.worker?.person)

            // The first emission is enough, since the sync reply has already returned; single()
            // fails if more than one request was stored.
            val waiting = Repo(db).observePendingRequests().first().single()
            assertEquals("ATTENDANCE_IN" to "احمد", waiting.type to waiting.worker)

            // A command queued while the phone's sync waits on the network is kept after the reply.
            val reached = CompletableDeferred<Unit>()
            val gate = CompletableDeferred<Unit>()
            val plain = hubTransport(allowLoopback = true)
            val gated = object : HubTransport {
                override suspend fun exchange(
                    host: String, port: Int, method: String, path: String, headers: Map<String, String>,
                    body: String?, timeoutMs: Int, connectTimeoutMs: Int,
                ): LanResult<HttpReply> {
                    // Only the sync call is held: it signals that it has been reached and then
                    // waits on the gate, while every other path goes straight to the real loopback
                    // transport.
                    if (path == "/v2/sync") { reached.complete(Unit); gate.await() }
                    return plain.exchange(host, port, method, path, headers, body, timeoutMs, connectTimeoutMs)
                }
            }
            val store = FileSecretStore(Files.createTempDirectory("hub-keys").toFile())
            val phoneSettings = Settings(Files.createTempDirectory("hub-phone").toFile())
            assertTrue(HubLinkPrefs.save(phoneSettings, store, grant, ip, "گوشیِ احمد"))
            // The phone keeps its link and outbox in its own settings directory and its key in a
            // file store, apart from the hub's settings.
            val session = HubSession(phoneSettings, "test", gated, store = { store })
            val syncing = async { session.sync() }
            // Once reached completes, the sync is parked before the network, so the enqueue below
            // lands in the middle of it; null from enqueue is what the test expects.
            reached.await()
            assertNull(session.enqueue(HubCommand.ATTENDANCE_OUT, emptyMap(), "خروج"))
            gate.complete(Unit)
            assertTrue(syncing.await())
            // Whatever the sync read from the outbox before its call, the command added while it
            // waited must survive the reply.
            assertEquals(listOf("خروج"), HubLinkPrefs.outbox(phoneSettings).map { it.summary })
        } finally {
            hub.stop()
        }
    }
}
