package com.brarirex.lan

/** Holds the platform's secure store, if one is installed. */
object HubSecrets {
    /**
     * Volatile so a store set on one thread is seen on the others. While it is null, pairing keys
     * cannot be saved or read.
     */
    @Volatile
    var store: SecretStore? = null
}
