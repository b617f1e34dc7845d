/*
 * Room access to tailors, inspectors and staff, and to the text links other tables keep to a
 * person. Other tables point to a person by a label or a bare name, not by id. historyCount tells
 * whether any such rows exist, and the move updates rewrite the links from an old text to a new
 * one. A rename that skips the moves leaves the history under the old text. Wages are settled by
 * reading unpaidWages for a label and then stamping them with markWagesPaid.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brarirex.data.entities.Inspector
import com.brarirex.data.entities.SalaryPayment
import com.brarirex.data.entities.Staff
import com.brarirex.data.entities.Tailor
import com.brarirex.data.entities.TailorWage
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

    /**
     * Unsorted one-shot reads, unlike the Flows above.
     */
    @Query("SELECT * FROM tailors")
    suspend fun tailors(): List<Tailor>

    @Query("SELECT * FROM inspectors")
    suspend fun inspectors(): List<Inspector>

    @Query("SELECT * FROM staff")
    suspend fun staff(): List<Staff>

    @Insert
    suspend fun insertTailor(t: Tailor): Long

    @Insert
    suspend fun insertInspector(i: Inspector): Long

    @Insert
    suspend fun insertStaff(s: Staff): Long

    /**
     * Changes only the name column. Rows that name this person elsewhere keep the old text until
     * the move updates run.
     */
    @Query("UPDATE tailors SET name = :name WHERE id = :id")
    suspend fun renameTailor(id: Long, name: String)

    @Query("UPDATE inspectors SET name = :name WHERE id = :id")
    suspend fun renameInspector(id: Long, name: String)

    @Query("UPDATE staff SET name = :name WHERE id = :id")
    suspend fun renameStaff(id: Long, name: String)

    /**
     * Removes only the person row. Rows stored under the person's label or name stay, and
     * historyCount still counts them.
     */
    @Query("DELETE FROM tailors WHERE id = :id")
    suspend fun deleteTailor(id: Long)

    @Query("DELETE FROM inspectors WHERE id = :id")
    suspend fun deleteInspector(id: Long)

    @Query("DELETE FROM staff WHERE id = :id")
    suspend fun deleteStaff(id: Long)

    /**
     * Rows kept under a person: work, wages, checks and ledger lines under [label] ("[code] name"
     * or a bare name), attendance, salaries and cuts under the bare [name].
     */
    @Query(
        "SELECT (SELECT COUNT(*) FROM sewing_assignments WHERE tailorLabel = :label)" +
            " + (SELECT COUNT(*) FROM tailor_wages WHERE tailorLabel = :label)" +
            " + (SELECT COUNT(*) FROM qc_records WHERE tailor = :label OR inspector = :label)" +
            " + (SELECT COUNT(*) FROM ledger WHERE partyName = :label AND partyType NOT IN ('CUSTOMER', 'SUPPLIER'))" +
            " + (SELECT COUNT(*) FROM attendance WHERE employee = :name)" +
            " + (SELECT COUNT(*) FROM salary_payments WHERE employee = :name)" +
            " + (SELECT COUNT(*) FROM cutting_records WHERE cutter = :name)"
    )
    /**
     * Each subquery counts the rows of one table, and the sum is returned: 3 assignments, 2 wages
     * and 1 attendance row give 6. A qc row naming the label as both tailor and inspector counts
     * once. Ledger lines of CUSTOMER and SUPPLIER parties are left out, and lan_devices is not
     * counted here although moveDevices rewrites it.
     */
    suspend fun historyCount(label: String, name: String): Int

    /**
     * Rows already under [to] stay as they are, so both sets end up under one label.
     */
    @Query("UPDATE sewing_assignments SET tailorLabel = :to WHERE tailorLabel = :from")
    suspend fun moveAssignments(from: String, to: String)

    @Query("UPDATE tailor_wages SET tailorLabel = :to WHERE tailorLabel = :from")
    suspend fun moveWages(from: String, to: String)

    /**
     * A qc record keeps tailor and inspector in separate columns, so a person who held both roles
     * needs this and moveQcInspector.
     */
    @Query("UPDATE qc_records SET tailor = :to WHERE tailor = :from")
    suspend fun moveQcTailor(from: String, to: String)

    @Query("UPDATE qc_records SET inspector = :to WHERE inspector = :from")
    suspend fun moveQcInspector(from: String, to: String)

    /**
     * Leaves CUSTOMER and SUPPLIER lines alone, the same filter historyCount uses.
     */
    @Query("UPDATE ledger SET partyName = :to WHERE partyName = :from AND partyType NOT IN ('CUSTOMER', 'SUPPLIER')")
    suspend fun moveLedger(from: String, to: String)

    @Query("UPDATE lan_devices SET personLabel = :to WHERE personLabel = :from")
    suspend fun moveDevices(from: String, to: String)

    /**
     * Attendance, salaries and cuts store the bare name, not the label, so pass names here.
     */
    @Query("UPDATE attendance SET employee = :to WHERE employee = :from")
    suspend fun moveAttendance(from: String, to: String)

    @Query("UPDATE salary_payments SET employee = :to WHERE employee = :from")
    suspend fun moveSalaries(from: String, to: String)

    @Query("UPDATE cutting_records SET cutter = :to WHERE cutter = :from")
    suspend fun moveCuts(from: String, to: String)

    @Query("UPDATE staff SET monthlySalary = :salary WHERE id = :id")
    suspend fun setSalary(id: Long, salary: Long)

    @Insert
    suspend fun insertSalaryPayment(p: SalaryPayment): Long

    /**
     * A wage is unpaid while paidAt is null.
     */
    @Query("SELECT * FROM tailor_wages WHERE tailorLabel = :label AND paidAt IS NULL")
    suspend fun unpaidWages(label: String): List<TailorWage>

    /**
     * Stamps every unpaid wage of the label with one time. A wage added between unpaidWages and
     * this call gets stamped too, unless both calls run inside one Tx.atomic.
     */
    @Query("UPDATE tailor_wages SET paidAt = :at WHERE tailorLabel = :label AND paidAt IS NULL")
    suspend fun markWagesPaid(label: String, at: Long)
}
