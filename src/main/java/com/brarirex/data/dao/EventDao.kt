package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brarirex.data.entities.AuditLog
import com.brarirex.data.entities.DomainEvent
import kotlinx.coroutines.flow.Flow

/** Domain events and the audit log. */
@Dao
interface EventDao {
    @Insert
    suspend fun insert(e: DomainEvent): Long

    /** Events of one type, oldest first, so a later event of the same aggregate comes later. */
    @Query("SELECT * FROM domain_events WHERE type = :type ORDER BY at, id")
    fun observeByType(type: String): Flow<List<DomainEvent>>

    /** The time of the latest event of [type] per aggregate. */
    @Query("SELECT aggregateId AS id, MAX(at) AS at FROM domain_events WHERE type = :type GROUP BY aggregateId")
    fun latestStamps(type: String): Flow<List<EventStamp>>

    @Insert
    suspend fun insertAudit(a: AuditLog): Long

    @Query("SELECT * FROM audit_log ORDER BY at DESC, id DESC")
    fun observeAudit(): Flow<List<AuditLog>>

    @Query("SELECT * FROM domain_events WHERE type IN (:types) ORDER BY at, id")
    fun observeTypes(types: List<String>): Flow<List<DomainEvent>>

    @Query("SELECT * FROM domain_events WHERE aggregateId = :id AND type IN (:types) ORDER BY at, id")
    suspend fun forAggregate(id: String, types: List<String>): List<DomainEvent>
}
