package com.brarirex.data.repo

/**
 * A refused change. Thrown so it aborts a write, carrying the user-facing [reason].
 */
class RequestRefused(val reason: String) : RuntimeException(reason)
