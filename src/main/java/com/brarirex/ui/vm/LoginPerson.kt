package com.brarirex.ui.vm

/** One selectable identity at login; [OWNER_ID] is the id used for the Owner. */
data class LoginPerson(
    val id: String,
    val name: String,
    val role: String,
    val isManager: Boolean
) {
    companion object {
        /**
         * Fixed id so the Owner entry can be recognised by value.
         */
        const val OWNER_ID = "owner"
    }
}
