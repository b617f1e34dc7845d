package com.brarirex.data

/** Transactions degrade to plain calls. */
object NoTx : Tx {
    /**
     * The block runs once with no rollback, so a failure midway keeps earlier writes.
     */
    override suspend fun <T> atomic(block: suspend () -> T): T = block()
}
