package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A staff member. [role] is free text (a role containing "برش" makes a cutter); a
 * [monthlySalary] of 0 means not salaried.
 */
@Entity(tableName = "staff")
data class Staff(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val role: String = "",
    val monthlySalary: Long = 0,
)
