package com.brarirex.data.repo

import com.brarirex.data.entities.Staff

/**
 * The distinct cutter names: the previously recorded names plus the names of staff whose
 * role contains "برش", trimmed, with blank entries dropped.
 */
suspend fun cutterNames(past: List<String>, staff: List<Staff>): List<String> {
    val fromStaff = staff.filter { "برش" in it.role }.map { it.name.trim() }
    // Trimming comes before blank-dropping and distinct, so padded duplicates merge; past names
    // keep first place.
    return (past.map { it.trim() } + fromStaff).filter { it.isNotBlank() }.distinct()
}
