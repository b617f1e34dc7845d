/*
 * Handles sign-in by PIN for the owner and the stored users, with lockout after wrong tries, PIN
 * changes and user management. AuthStore keeps users and PINs in settings; _users caches the list
 * and _ui carries what the screens show. A successful login or a logout also sets the shared
 * CurrentAccess, which saveUser and deleteUser check. User writes go through the private
 * saveUsers, so the file, _users and the login list change together.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import com.brarirex.prefs.Settings
import com.brarirex.ui.format.fa
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.UUID

/** Who is signed in, and what the login and account screens show. */
data class AuthUi(
    val loggedIn: Boolean = false,
    val userName: String = "",
    /** Null for the owner. */
    val userId: String? = null,
    val role: UserRole = UserRole.MANAGER,
    val roleLabel: String = "",
    val access: Access = Access.NONE,
    val people: List<LoginPerson> = emptyList(),
    /** First start: the owner has no PIN yet. */
    val needsOwnerPin: Boolean = false,
    val message: String? = null,
    val isError: Boolean = false,
)

/** Login by PIN (owner or a user), lockout after wrong PINs, PIN change, logout, and the users. */
class AuthViewModel(private val settings: Settings, private val clock: () -> Long = { nowMillis() }) : ViewModel() {
    private val _users = MutableStateFlow(AuthStore.users(settings))
    val users: StateFlow<List<AppUser>> = _users

    // A blank stored owner hash marks the first start.
    private val _ui = MutableStateFlow(AuthUi(people = people(), needsOwnerPin = AuthStore.ownerHash(settings).isBlank()))
    val ui: StateFlow<AuthUi> = _ui

    // Read from settings on each call, with the owner always first and then the users in stored
    // order.
    private fun people(): List<LoginPerson> =
        listOf(LoginPerson(LoginPerson.OWNER_ID, "صاحبِ دستگاه", UserRole.MANAGER.personLabel, true)) +
            AuthStore.users(settings).map { LoginPerson(it.id, it.name, it.roleLabel, false) }

    private fun say(message: String, error: Boolean = true) = _ui.update { it.copy(message = message, isError = error) }

    // Only 4 to 8 ASCII digits pass: 1234 passes, while 123, 12a4 and Persian digits fail.
    private fun pinOk(pin: String) = pin.length in 4..8 && pin.all { it in '0'..'9' }

    /** First start: the owner sets a PIN, typed twice, and is signed in. */
    fun setOwnerPin(pin: String, repeat: String) {
        when {
            !pinOk(pin) -> say("کلمهٔ عبور باید ۴ تا ۸ رقم باشد.")
            pin != repeat -> say("دو کلمهٔ عبور یکی نیستند.")
            else -> { AuthStore.setOwnerPin(settings, pin); _ui.update { it.copy(needsOwnerPin = false) }; login(LoginPerson.OWNER_ID, pin) }
        }
    }

    /** Returns true when signed in. */
    fun login(personId: String, pin: String): Boolean {
        val now = clock()
        // A positive value is the lock's end time, and the attempt is refused before the PIN is
        // checked.
        val locked = PinLockout.lockedUntil(settings, personId, now)
        if (locked > 0) { say(waitText(locked - now)); return false }
        val user = if (personId == LoginPerson.OWNER_ID) null else AuthStore.users(settings).find { it.id == personId }
        // An id that is neither the owner nor a stored user also takes the first branch and fails,
        // so it counts as a wrong try.
        val ok = if (user == null) personId == LoginPerson.OWNER_ID && AuthStore.verifyOwner(settings, pin)
                 else AuthStore.verify(pin, user.pinHash)
        if (!ok) {
            val until = PinLockout.fail(settings, personId, now)
            // This is FREE_TRIES minus the failures counted so far, including the one fail just
            // recorded.
            val left = PinLockout.FREE_TRIES - PinLockout.state(settings, personId).fails
            say(if (until > 0) waitText(until - now) else "کلمهٔ عبور درست نیست؛ ${left.fa()} بار دیگر می‌توانید امتحان کنید.")
            return false
        }
        PinLockout.clear(settings, personId)
        val access = user?.access ?: Access.OWNER
        // The owner gets Access.OWNER and a user gets their own access; CurrentAccess is what
        // saveUser and deleteUser check.
        CurrentAccess.value = access
        _ui.value = AuthUi(
            loggedIn = true, userName = user?.name ?: "", userId = user?.id,
            role = user?.legacyRole() ?: UserRole.MANAGER, roleLabel = user?.roleLabel ?: "",
            access = access, people = people(),
        )
        return true
    }

    // Rounds up to whole minutes: 1 ms gives 1, 60,000 ms gives 1 and 61,000 ms gives 2.
    private fun waitText(ms: Long) = "چند بار اشتباه شد؛ ${((ms + 59_999) / 60_000).fa()} دقیقهٔ دیگر دوباره امتحان کنید."

    fun logout() {
        CurrentAccess.value = Access.NONE
        _ui.value = AuthUi(people = people())
    }

    fun clearMessage() = _ui.update { it.copy(message = null, isError = false) }

    fun changePin(old: String, new: String) {
        // A null userId means the owner is signed in, or no one is, and then the owner PIN is
        // checked. A user id no longer in settings makes right false.
        val id = _ui.value.userId
        val user = id?.let { u -> AuthStore.users(settings).find { it.id == u } }
        val right = if (id == null) AuthStore.verifyOwner(settings, old) else user != null && AuthStore.verify(old, user.pinHash)
        when {
            !right -> say("کلمهٔ عبورِ فعلی درست نیست")
            !pinOk(new) -> say("کلمهٔ عبور باید ۴ تا ۸ رقم باشد.")
            else -> {
                // user is null here only for the owner, because a missing user already failed the
                // check above.
                if (user == null) AuthStore.setOwnerPin(settings, new)
                else saveUsers(AuthStore.users(settings).map { if (it.id == id) it.copy(pinHash = AuthStore.hash(new)) else it })
                say("کلمهٔ عبور عوض شد.", error = false)
            }
        }
    }

    /** Adds ([id] null) or edits a user; a blank [pin] on edit keeps the old one. Managers only. */
    fun saveUser(id: String?, name: String, pin: String, features: Set<Feature>): Boolean {
        // old is looked up in the cached _users; an id not found there is handled as an add under
        // a new id.
        val old = id?.let { u -> _users.value.find { it.id == u } }
        when {
            !CurrentAccess.value.isManager -> say(WorkshopLinkAccess.NOT_YOURS)
            name.isBlank() -> say("نام را بنویسید.")
            (old == null || pin.isNotEmpty()) && !pinOk(pin) -> say("کلمهٔ عبور باید ۴ تا ۸ رقم باشد.")
            else -> {
                // An add has already passed pinOk. An edit with an empty pin skips that check and
                // reuses old.pinHash.
                val hash = if (pin.isEmpty() && old != null) old.pinHash else AuthStore.hash(pin)
                val user = AppUser(old?.id ?: UUID.randomUUID().toString(), name.trim(), hash, features)
                saveUsers(if (old == null) _users.value + user else _users.value.map { if (it.id == user.id) user else it })
                say("ذخیره شد.", error = false)
                return true
            }
        }
        return false
    }

    fun deleteUser(id: String) {
        // A successful delete sets no message.
        if (!CurrentAccess.value.isManager) return say(WorkshopLinkAccess.NOT_YOURS)
        saveUsers(_users.value.filter { it.id != id })
    }

    // AuthStore is written first because people() reads the users back from settings.
    private fun saveUsers(list: List<AppUser>) {
        AuthStore.saveUsers(settings, list)
        _users.value = list
        _ui.update { it.copy(people = people()) }
    }
}
