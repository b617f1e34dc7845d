package com.brarirex.lan

import com.brarirex.data.Db
import com.brarirex.licence.LicenceGate
import com.brarirex.licence.MachineIds
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.DeviceMode
import com.brarirex.prefs.LanPrefs
import com.brarirex.prefs.Settings
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * The process-wide LAN hub — decides whether THIS device is serving the LAN.
 *
 * The hub starts on its own: the availability watch asks [AutoStartRule]
 * whether this device should serve (mode, LAN code, remembered home network and
 * the networks currently present) and opens or stops the [LanServer]
 * accordingly. It checks every [onIntervalMs] while serving and every
 * [offIntervalMs] while not.
 */
class LanHub(
    private val bindAddress: InetAddress? = null,
    private val port: Int = HubProtocol.PORT,
    /** Clock shared by the guard, the peers, the pairing window and the replay guard. */
    private val guardClock: () -> Long = { System.currentTimeMillis() },
    /** Suspends until the licence gate has a status; the auto-start watch waits for it. */
    private val licenceLoaded: suspend () -> Unit = { LicenceGate.status.first { it != null } },
    /** Watch-loop interval while not serving. */
    private val offIntervalMs: Long = 15_000L,
    /** Watch-loop interval while serving, and the delay before a restarted watch begins. */
    internal val onIntervalMs: Long = 60_000L,
    /** Derives this machine's code from the settings. */
    internal val machine: (Settings) -> String = { MachineIds.resolve(it).code },
    /** Long-poll duration handed to the hub service. */
    private val pairLongPollMs: Long = HubProtocol.PAIR_LONG_POLL_MS,
    /**
     * Sweeps the /24 of each own address, 32 addresses at a time, for another
     * device answering with this hub id; returns its address, or null.
     */
    private val findTwin: suspend (String, List<String>, Int) -> String? = { id, own, p ->
        val client = HubClient(hubTransport())
        var found: String? = null
        search@ for (ip in own) {
            // Own addresses are skipped so this device never matches itself.
            val candidates = HubFinder.subnet24(ip).filter { it !in own }
            // Groups run one after another; each finishes only when all its pings have returned or
            // timed out.
            for (group in candidates.chunked(HubFinder.PARALLEL)) {
                val match = coroutineScope {
                    group.map { candidate ->
                        async {
                            val r = client.ping(candidate, p, connectTimeoutMs = HubFinder.PROBE_CONNECT_MS)
                            // A failed ping, or one answering with another hub id, counts as no
                            // match.
                            if ((r as? LanResult.Ok)?.value?.hubId == id) candidate else null
                        }
                    }
                        .map { it.await() }
                        .firstOrNull { it != null }
                }
                // The first match ends both loops.
                if (match != null) {
                    found = match
                    break@search
                }
            }
        }
        found
    },
) {
    data class State(val serving: Boolean = false, val off: HubOff? = null)

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /** The devices seen on the LAN. */
    val seen: StateFlow<LanPeers.Seen> get() = peers.seen

    private val peers = LanPeers(guardClock)

    // The pairing window and the replay guard are one per process and are
    // handed to every hub service this hub builds.
    private val pairingWindow = HubPairing(guardClock)
    // Kept outside the service, so replays are still caught after a ledger change rebuilds the
    // service.
    private val replay = ReplayGuard(guardClock)
    private var service: HubService? = null
    val pairing: StateFlow<HubPairing.View> get() = pairingWindow.view

    /** The current hub service, or null before the hub was first opened. */
    fun hubService(): HubService? = synchronized(lock) { service }

    /** The port the running server is bound to, or 0 while it is not running. */
    val boundPort: Int get() = synchronized(lock) { server?.takeIf { it.running }?.boundPort ?: 0 }

    private val lock = Any()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var server: LanServer? = null
    /** The ledger [server] was built for; a different ledger gets a new server. */
    private var serverDb: Db? = null
    private var settings: Settings? = null
    private var lan: LanHost? = null

    /** The home network recorded for this hub, persisted in [LanPrefs]. */
    @Volatile
    private var remembered: LanNetwork? = null

    /** Whether the watch should keep the hub up. */
    @Volatile
    private var wanted = false
    private var autoStarted = false
    private var watch: Job? = null

    /**
     * Idempotent auto-start: keeps the settings and host, restores the
     * remembered home network and starts the availability watch once the
     * licence gate has resolved.
     */
    fun autoStart(settings: Settings, lan: LanHost) {
        synchronized(lock) {
            if (autoStarted) return
            autoStarted = true
            this.settings = settings
            this.lan = lan
            remembered = LanNetwork.decode(LanPrefs.network(settings))
            // A hub already serving is left alone.
            if (server?.running == true) return
            wanted = true
            _state.value = State(false, HubOff.WAITING)
            watch?.cancel()
            watch = scope.launch {
                // The first beat waits until the licence status is no longer null.
                licenceLoaded()
                watchLoop()
            }
        }
    }

    /** Starts the hub now and restarts the watch, recording the current network first. */
    fun start(settings: Settings, lan: LanHost): Boolean {
        val ok = synchronized(lock) {
            this.settings = settings
            this.lan = lan
            autoStarted = true
            wanted = true
            open(lan)
        }
        // Called after the lock is released; the watch takes the lock itself.
        restartWatch(rememberFirst = true)
        return ok
    }

    fun stop() {
        synchronized(lock) {
            wanted = false
            watch?.cancel()
            watch = null
            server?.stop()
            _state.value = State(false, HubOff.STOPPED)
        }
    }

    /**
     * Stops the hub before a backup restore and clears the auto-start flag, so
     * a later [autoStart] or [start] arms it again.
     */
    fun stopForRestore() {
        synchronized(lock) {
            // The lock is re-entrant, so calling `stop` while holding it does not block.
            stop()
            // Cleared only after the stop, so the next auto-start arms the watch again.
            autoStarted = false
        }
    }

    /** Applies a new LAN code to the running server; true when no server is running. */
    fun changeCode(code: String): Boolean = synchronized(lock) {
        // With no running server the code is not applied here and the result is true.
        server?.takeIf { it.running }?.changeCode(code) ?: true
    }

    private fun restartWatch(rememberFirst: Boolean) {
        synchronized(lock) {
            watch?.cancel()
            watch = scope.launch {
                if (rememberFirst) rememberNetwork()
                // `open` has just run in `start`, so the first beat waits a full serving interval
                // instead of repeating it at once.
                delay(onIntervalMs)
                watchLoop()
            }
        }
    }

    /** Records the network of the current local address as this hub's home network. */
    private fun rememberNetwork() {
        // Only the references are taken under the lock; the host calls below run outside it.
        val (cfg, host) = synchronized(lock) {
            val s = settings ?: return
            val h = lan ?: return
            s to h
        }
        val ip = host.localIp() ?: return
        // A failed read, or an address with no network entry, leaves the remembered network and
        // the prefs unchanged.
        val net = runCatching { host.networks()[ip] }.getOrNull() ?: return
        remembered = net
        LanPrefs.setNetwork(cfg, net.encode())
    }

    /**
     * The availability watch: on every beat asks [AutoStartRule] whether this
     * device should serve, and opens or stops the server accordingly.
     */
    private suspend fun watchLoop() {
        while (scope.isActive) {
            val (cfg, host) = synchronized(lock) {
                // A stop since the last beat ends the loop.
                if (!wanted) return
                val s = settings ?: return
                val h = lan ?: return
                s to h
            }
            val mode = LanPrefs.mode(cfg)
            val code = LanPrefs.code(cfg)
            val known = remembered
            // Present networks are read only for a main device with a code and a
            // remembered network; a failed read counts as none.
            val present = if (mode == DeviceMode.MAIN && code.isNotBlank() && known != null) {
                runCatching { host.networks().values }.getOrElse { emptyList() }
            } else emptyList()
            // The network read above runs outside the lock, so a stop during it is checked again
            // here before acting.
            val serving = synchronized(lock) {
                if (!wanted) return
                val running = server?.running == true
                when (val off = AutoStartRule.decide(
                    mode = mode,
                    code = code,
                    remembered = known,
                    current = present,
                )) {
                    // An already running server is left untouched.
                    null -> if (!running) open(host)
                    // On another network the server stops, but the watch keeps beating.
                    HubOff.OTHER_NETWORK -> {
                        // The stop runs whether or not the server was running, and the state
                        // records OTHER_NETWORK either way.
                        server?.stop(); _state.value = State(false, off)
                    }
                    // With no network the server is left running if it already is; only the state
                    // of a stopped hub changes.
                    HubOff.NO_NETWORK -> if (!running) _state.value = State(false, off)
                    // Any other reason while not serving ends the watch.
                    else -> if (!running) { _state.value = State(false, off); wanted = false; return }
                }
                // Serving after this beat selects the longer interval, e.g. 60 s instead of 15 s
                // with the defaults.
                server?.running == true
            }
            delay(if (serving) onIntervalMs else offIntervalMs)
        }
    }

    /**
     * Builds a server for the current ledger when needed and starts it;
     * otherwise reports in [state] why the hub stays down.
     */
    private fun open(host: LanHost): Boolean {
        // Without settings the code is empty and the hub reports NO_CODE.
        val code = settings?.let(LanPrefs::code).orEmpty()
        if (code.isBlank()) { _state.value = State(false, HubOff.NO_CODE); return false }
        // A failure reading the ledger counts as no ledger.
        val db = runCatching { host.ledger() }.getOrNull()
        if (db == null) { _state.value = State(false, HubOff.NO_LEDGER); return false }
        var srv = server
        // Ledgers are compared by identity, so a different `Db` instance gets a fresh server,
        // guard and service even if it holds the same data.
        if (srv == null || serverDb !== db) {
            // The old server is stopped before its replacement is built, so the two never run at
            // once.
            srv?.stop()
            val guard = LanGuard(guardClock)
            val hub = HubService(
                db = db,
                guard = guard,
                clock = guardClock,
                addresses = { host.localIps() to (server?.boundPort?.takeIf { it > 0 } ?: port) },
                pairing = pairingWindow,
                replay = replay,
                longPollMs = pairLongPollMs,
            ).also { service = it }
            srv = LanServer(db, bindAddress, port, guard, peers, hub)
            server = srv
            serverDb = db
            // Settings are captured under the lock for the background boot.
            val cfg = settings
            // The new service boots in the background; a failed boot takes the
            // hub down as MOVED while this service is still the current one.
            scope.launch {
                // A failure deriving the machine code boots with an empty code.
                val here = cfg?.let { runCatching { machine(it) }.getOrNull() }.orEmpty()
                val name = cfg?.let(CompanyPrefs::shopName) ?: host.deviceName
                val booted = runCatching { hub.prepare(here, name) }
                    .getOrDefault(false)
                if (!booted) synchronized(lock) {
                    // Another open may have replaced the service while this boot ran; a late
                    // failure from a replaced service must not stop the newer server.
                    if (service !== hub) return@synchronized
                    server?.stop(); _state.value = State(false, HubOff.MOVED)
                }
            }
        }
        // A service that reported MOVED keeps the hub down even when a server already exists.
        if (service?.moved == true) { _state.value = State(false, HubOff.MOVED); return false }
        // A running server is reused as is; `start` is only called when it is not running.
        val ok = srv.running || srv.start(code)
        _state.value = if (ok) State(true) else State(false, HubOff.PORT_BUSY)
        return ok
    }

    /**
     * Opens a pairing window on the running hub and returns what to show.
     * Null while the hub service is missing or not ready, the server is not
     * running, or no local address is known.
     */
    fun openPairing(allowCode: Boolean = true): HubPairing.View? = synchronized(lock) {
        // A service that is not ready, a stopped server or no local address yields null.
        val svc = service?.takeIf { it.ready } ?: return null
        val srv = server?.takeIf { it.running } ?: return null
        val ip = lan?.localIp() ?: return null
        pairingWindow.open(ip, srv.boundPort, svc.hubId(), allowCode)
    }

    fun closePairing() { pairingWindow.close() }

    /**
     * Approves the pending pairing for the given role and person.
     * Returns a user-facing message while the hub service is missing,
     * otherwise the hub service's answer.
     */
    suspend fun approvePairing(role: HubRole, person: String, name: String? = null): String? {
        val svc = hubService() ?: return "کارگاهِ وصل روشن نیست."
        return svc.approve(role, person, name)
    }

    /** Rejects the pending pairing; false while the hub service is missing. */
    fun rejectPairing(): Boolean = hubService()?.reject() ?: false

    /** Revokes one paired device; false while the hub service is missing. */
    suspend fun revokeDevice(deviceId: String): Boolean = hubService()?.revoke(deviceId) ?: false

    /**
     * Confirms this device as the hub's home and starts it.
     * Returns the address of another device on the local subnets answering
     * with the same hub id; nothing is confirmed then.
     */
    suspend fun confirmHere(): String? {
        val (svc, cfg, host) = synchronized(lock) { Triple(service, settings, lan) }
        if (svc == null || cfg == null || host == null) return null
        // Without an identity row this returns null, the same as finding no twin.
        val id = svc.identityRow()?.hubId ?: return null
        findTwin(id, host.localIps(), port)?.let { twin ->
            // A server already running stops too, so the state tells the truth.
            synchronized(lock) { server?.stop(); _state.value = State(false, HubOff.DUPLICATE_HUB) }
            return twin
        }
        // A failure deriving the machine code confirms with an empty code.
        svc.confirmHere(runCatching { machine(cfg) }.getOrDefault(""))
        // Restarts the hub and records the current network as home.
        start(cfg, host)
        return null
    }

    companion object {
        /** The process-wide hub. */
        val shared: LanHub by lazy { LanHub() }
    }
}
