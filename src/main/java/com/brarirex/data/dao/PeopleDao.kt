package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brarirex.data.entities.Inspector
import com.brarirex.data.entities.Staff
import com.brarirex.data.entities.Tailor
import kotlinx.coroutines.flow.Flow

/** Tailors, inspectors and staff. */
@Dao
interface PeopleDao {
    @Query("SELECT * FROM tailors ORDER BY code")
    fun observeTailors(): Flow<List<Tailor>>

    @Query("SELECT * FROM inspectors ORDER BY code")
    fun observeInspectors(): Flow<List<Inspector>>

    @Query("SELECT * FROM staff ORDER BY name")
    fun observeStaff(): Flow<List<Staff>>

    @Insert
    suspend fun insertTailor(t: Tailor): Long

    @Insert
    suspend fun insertInspector(i: Inspector): Long
}
