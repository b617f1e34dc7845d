/*
 * Lists the delivery states that an outbox item can be in.
 */
package com.brarirex.lan

enum class OutboxState { PENDING, SENT, REJECTED, EXPIRED, ORPHANED }
