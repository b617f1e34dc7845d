/*
 * Gives the JVM factory for the transport and the phone's LAN address lookup.
 */
package com.brarirex.lan

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Loopback hosts are refused unless `allowLoopback` is set.
 */
fun hubTransport(allowLoopback: Boolean = false): HubTransport = JvmHubTransport(allowLoopback)

fun phoneLanIp(): String? = Lan.localIp()

/** حداکثر [max] بایت تا پایانِ جریان می‌خواند. */
internal fun InputStream.readNBytesCompat(max: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val buf = ByteArray(8192)
    while (out.size() < max) {
        // Each read asks only for the room left, so output never passes `max`. For example, with
        // `max` 10000 it reads 8192 bytes, then 1808.
        val n = read(buf, 0, minOf(buf.size, max - out.size()))
        // At end of stream the loop stops early and returns fewer bytes.
        if (n < 0) break
        out.write(buf, 0, n)
    }
    return out.toByteArray()
}
