/*
 * Derives a short licence code from a machine identifier. It uses /etc/machine-id when that is
 * readable and non-empty. Otherwise it takes the lowest non-zero hardware address in hex. Failing
 * both, it uses a random UUID saved once in settings and reused afterwards.
 */
package com.brarirex.licence

import com.brarirex.prefs.Settings
import java.io.File
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.UUID

/** This computer's code, which a licence key is bound to. */
object MachineIds {
    /** [fallback]: the code comes from a saved random id, not from the machine. */
    data class MachineId(val code: String, val fallback: Boolean)

    fun resolve(settings: Settings): MachineId {
        val raw = runCatching { File("/etc/machine-id").readText().trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
            ?: runCatching {
                // Taking the smallest hex string makes the choice independent of interface order.
                NetworkInterface.getNetworkInterfaces().toList()
                    .mapNotNull { it.hardwareAddress?.takeIf { a -> a.any { b -> b.toInt() != 0 } } }
                    .map { it.joinToString("") { b -> "%02x".format(b) } }.minOrNull()
            }.getOrNull()
        if (raw != null) return MachineId(codeOf(raw), fallback = false)
        val saved = settings.getString("licence", "random_id").ifBlank {
            UUID.randomUUID().toString().also { settings.putString("licence", "random_id", it) }
        }
        return MachineId(codeOf(saved), fallback = true)
    }

    /**
     * Uses the first 8 bytes of SHA-256, written as 16 uppercase hex digits in four dash-joined
     * groups of four.
     */
    private fun codeOf(raw: String): String =
        MessageDigest.getInstance("SHA-256").digest(raw.toByteArray()).take(8)
            .joinToString("") { "%02X".format(it) }.chunked(4).joinToString("-")
}
