/*
 * Hashes and checks PINs with PBKDF2 over HMAC-SHA256, and keeps the owner's hash and the user
 * list as strings in the auth_prefs settings file. A stored hash has the form
 * pbkdf2$iterations$salt$hash, with salt and hash in Base64. verify takes the iteration count and
 * key length from that string, not from the constants.
 */
package com.brarirex.ui.vm

import com.brarirex.prefs.Settings
import com.brarirex.util.pbkdf2
import com.brarirex.util.secureRandomBytes
import java.security.MessageDigest
import java.util.Base64

/** The owner's PIN hash and the users, kept in the settings file `auth_prefs`. */
object AuthStore {
    private const val FILE = "auth_prefs"
    private const val ITERATIONS = 120_000
    private val b64 = Base64.getEncoder()

    fun hash(pin: String): String {
        val salt = secureRandomBytes(16)
        val h = pbkdf2(pin, salt, ITERATIONS, 256, "PBKDF2WithHmacSHA256") ?: error("PBKDF2 در دسترس نیست.")
        return "pbkdf2$$ITERATIONS$${b64.encodeToString(salt)}$${b64.encodeToString(h)}"
    }

    fun verify(pin: String, stored: String): Boolean {
        val p = stored.split('$')
        if (p.size != 4 || p[0] != "pbkdf2") return false
        val salt = runCatching { Base64.getDecoder().decode(p[2]) }.getOrNull() ?: return false
        val want = runCatching { Base64.getDecoder().decode(p[3]) }.getOrNull() ?: return false
        // The key length is the stored hash's size in bytes times 8, so a 32-byte hash asks for
        // 256 bits. isEqual looks at every byte rather than stopping at the first difference.
        val got = pbkdf2(pin, salt, p[1].toIntOrNull() ?: return false, want.size * 8, "PBKDF2WithHmacSHA256") ?: return false
        return MessageDigest.isEqual(got, want)
    }

    fun ownerHash(s: Settings): String = s.getString(FILE, "owner_pin")
    fun setOwnerPin(s: Settings, pin: String) = s.putString(FILE, "owner_pin", hash(pin))
    fun verifyOwner(s: Settings, pin: String): Boolean = ownerHash(s).let { it.isNotBlank() && verify(pin, it) }

    /** One user a line: id, name, PIN hash and feature names, tab-separated. */
    fun users(s: Settings): List<AppUser> = s.getString(FILE, "users").lines().filter { it.isNotBlank() }.mapNotNull { line ->
        val f = line.split('\t')
        if (f.size < 4) null
        else AppUser(f[0], f[1], f[2], f[3].split(',').mapNotNull { n -> Feature.entries.find { it.name == n } }.toSet())
    }

    fun saveUsers(s: Settings, users: List<AppUser>) = s.putString(FILE, "users", users.joinToString("\n") {
        // Tabs and newlines in a name become spaces, so users() splits the name back into the same
        // line and field.
        listOf(it.id, it.name.replace(Regex("[\t\n]"), " "), it.pinHash, it.features.joinToString(",") { f -> f.name }).joinToString("\t")
    })
}
