/*
 * Flows over parties, quality checks and recorded cutter names, and plain inserts for checks and
 * cuts.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brarirex.data.entities.CuttingRecord
import com.brarirex.data.entities.Party
import com.brarirex.data.entities.QcRecord
import kotlinx.coroutines.flow.Flow

/** Parties, quality checks and cutting records. */
@Dao
interface RecordsDao {
    @Query("SELECT * FROM parties ORDER BY name")
    fun observeParties(): Flow<List<Party>>

    /**
     * Newest check first.
     */
    @Query("SELECT * FROM qc_records ORDER BY createdAt DESC")
    fun observeQc(): Flow<List<QcRecord>>

    /** Every cutter name recorded so far. */
    @Query("SELECT DISTINCT cutter FROM cutting_records")
    fun observeCutters(): Flow<List<String>>

    /**
     * No conflict strategy is set, so a constraint clash throws. Neither insert returns the new
     * id.
     */
    @Insert
    suspend fun insertQc(r: QcRecord)

    @Insert
    suspend fun insertCutting(c: CuttingRecord)
}
