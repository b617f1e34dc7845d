package com.brarirex.lan

/** An EC key pair: the public part in X9.63 form, the private part kept opaque. */
class EcKeyPair internal constructor(val publicX963: ByteArray, internal val secret: Any) {
    /**
     * Prints only the public key's length, so the private part never appears.
     */
    override fun toString() = "EcKeyPair(public=${publicX963.size}B, private=…)"
}
