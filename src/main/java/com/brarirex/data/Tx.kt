package com.brarirex.data

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection

/** Runs a group of writes as one: all of them land, or none. */
interface Tx {
    suspend fun <T> atomic(block: suspend () -> T): T
}

/** [Tx] over Room: one immediate transaction on the writer connection; a throw rolls it back. */
class RoomTx(private val db: Db) : Tx {
    override suspend fun <T> atomic(block: suspend () -> T): T =
        db.useWriterConnection { it.immediateTransaction { block() } }
}
