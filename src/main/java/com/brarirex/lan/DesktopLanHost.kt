package com.brarirex.lan

import com.brarirex.data.Db
import java.util.concurrent.TimeUnit

/**
 * [LanHost] of the workshop computer: its addresses from [Lan], its home network identified by
 * the default gateway and the gateway's MAC as the system's route and neighbour tools report them.
 */
class DesktopLanHost(private val db: Db) : LanHost {
    override val kind: DeviceKind get() = DeviceKind.COMPUTER
    override val deviceName: String get() = DeviceName.current

    override fun localIp(): String? = Lan.localIp()

    override fun localIps(): List<String> = Lan.links().map { it.address }.filter(HostAddress::isPrivate)

    override fun networks(): Map<String, LanNetwork> = RouteTable.attach(Lan.links(), routes(), ::gatewayMac)

    override fun ledger(): Db = db

    private val windows = System.getProperty("os.name").orEmpty().startsWith("Windows")
    private val linux = System.getProperty("os.name").orEmpty().startsWith("Linux")

    private fun routes(): List<DefaultRoute> = when {
        windows -> RouteTable.parseRoutePrint(run("route", "print", "-4"))
        linux -> RouteTable.parseIpRoute(run("ip", "route", "show", "default"))
        else -> RouteTable.parseNetstat(run("netstat", "-rn"))
    }

    private fun gatewayMac(gateway: String): String? =
        if (linux) RouteTable.parseArp(run("ip", "neigh", "show", gateway), gateway)
        else RouteTable.parseArp(run("arp", "-a", gateway), gateway)

    /** A tool's output, or "" when it is missing, fails or takes over three seconds. */
    private fun run(vararg cmd: String): String = runCatching {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        val out = StringBuilder()
        val reader = Thread { out.append(p.inputStream.bufferedReader().readText()) }.apply { isDaemon = true; start() }
        if (!p.waitFor(3, TimeUnit.SECONDS)) { p.destroyForcibly(); return "" }
        reader.join(1_000)
        out.toString()
    }.getOrDefault("")
}
