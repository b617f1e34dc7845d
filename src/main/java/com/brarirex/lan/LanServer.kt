package com.brarirex.lan

import com.brarirex.AppVersion
import com.brarirex.data.Db
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

/**
 * The hub's HTTP/1.1 listener: one request per connection, read by [LanWire]. `GET /ping` is
 * answered here; every `/v2/` request goes to [hub]. A bind to a null [bindAddress] listens on
 * all interfaces.
 */
class LanServer(
    @Suppress("UNUSED_PARAMETER") db: Db,
    private val bindAddress: InetAddress?,
    private val port: Int,
    @Suppress("UNUSED_PARAMETER") guard: LanGuard,
    private val peers: LanPeers,
    private val hub: HubService,
) {
    @Volatile
    private var socket: ServerSocket? = null
    private var workers: ThreadPoolExecutor? = null

    /** The LAN code the hub was started with; the v2 protocol does not read it. */
    @Volatile
    private var code = ""

    val running: Boolean get() = socket?.isClosed == false

    /** The port actually bound, or 0 while stopped. */
    val boundPort: Int get() = socket?.takeIf { !it.isClosed }?.localPort ?: 0

    /** False when the port cannot be bound. */
    @Synchronized
    fun start(code: String): Boolean {
        if (running) return true
        val s = try {
            ServerSocket().apply {
                reuseAddress = true
                bind(InetSocketAddress(bindAddress, port), BACKLOG)
            }
        } catch (e: IOException) {
            return false
        }
        this.code = code
        // Long polls hold a thread for up to 25 s, so the pool is bounded; a connection beyond it is closed.
        val pool = ThreadPoolExecutor(0, MAX_WORKERS, 30, TimeUnit.SECONDS, SynchronousQueue()) { r ->
            Thread(r, "lan-worker").apply { isDaemon = true }
        }
        socket = s
        workers = pool
        thread(isDaemon = true, name = "lan-accept") { acceptLoop(s, pool) }
        return true
    }

    @Synchronized
    fun stop() {
        runCatching { socket?.close() }
        socket = null
        workers?.shutdownNow()
        workers = null
    }

    fun changeCode(code: String): Boolean {
        this.code = code
        return true
    }

    private fun acceptLoop(server: ServerSocket, pool: ThreadPoolExecutor) {
        while (!server.isClosed) {
            val client = try { server.accept() } catch (e: IOException) { break }
            try {
                pool.execute { serve(client) }
            } catch (e: RejectedExecutionException) {
                runCatching { client.close() }
            }
        }
    }

    private fun serve(client: Socket) {
        try {
            client.use { s ->
                s.soTimeout = READ_TIMEOUT_MS
                val peer = LanGuard.peerKey(s.inetAddress) ?: return
                val reply = when (val r = LanWire.readRequest(s.getInputStream())) {
                    LanWire.Read.Closed -> return
                    is LanWire.Read.Bad -> error(r.status, r.message)
                    is LanWire.Read.Ok -> runCatching { handle(r.request, peer) }.getOrElse { error(500, LanWire.MALFORMED) }
                }
                val body = reply.body.encodeToByteArray()
                val head = "HTTP/1.1 ${reply.status} ${if (reply.status == 200) "OK" else "Error"}\r\n" +
                    "Content-Type: application/json; charset=utf-8\r\n" +
                    "Content-Length: ${body.size}\r\nConnection: close\r\n\r\n"
                s.getOutputStream().run {
                    write(head.toByteArray(Charsets.ISO_8859_1))
                    write(body)
                    flush()
                }
            }
        } catch (e: Exception) {
            // A dropped or timed-out connection ends only this request.
        }
    }

    private fun error(status: Int, message: String) =
        HubService.Reply(status, LanJson.write(mapOf("ok" to false, "error" to message)))

    private fun handle(req: LanWire.Request, peer: String): HubService.Reply {
        val path = req.target.substringBefore('?')
        if (path == "/ping") {
            if (req.method != "GET") return error(405, "مسیر پیدا نشد.")
            val ping = PingInfo(HubClient.EXPECTED_APP, hub.hubId(), hub.identityRow()?.hubName.orEmpty(), AppVersion.current, HubProtocol.MAX)
            return HubService.Reply(200, LanJson.write(ping.toJson()))
        }
        return runBlocking {
            if (path.startsWith("/v2/")) {
                hub.awaitPrepared(PREPARE_WAIT_MS)
                hub.route(req.method, path, req, peer).also {
                    if (it.status == 200 && path == HubProtocol.PATH_SYNC) peers.accepted(peer)
                }
            } else {
                // Only an older phone asks for other paths.
                hub.noteLegacy()
                error(426, HubService.UPDATE_PHONE)
            }
        }
    }

    companion object {
        private const val BACKLOG = 50
        private const val MAX_WORKERS = 16
        private const val READ_TIMEOUT_MS = 10_000
        private const val PREPARE_WAIT_MS = 5_000L
    }
}
