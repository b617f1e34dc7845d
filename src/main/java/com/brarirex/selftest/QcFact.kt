/*
 * Holds one review outcome: a rejection flag and the tailor blamed.
 */
package com.brarirex.selftest

data class QcFact(val rejected: Boolean, val blamedTailor: String)
