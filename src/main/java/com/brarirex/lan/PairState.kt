/*
 * Lists the states a pairing poll can report; PairGrant.parse rejects any other name.
 */
package com.brarirex.lan

enum class PairState { WAIT, APPROVED, REJECTED, EXPIRED }
