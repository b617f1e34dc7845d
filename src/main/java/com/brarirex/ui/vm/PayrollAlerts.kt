/*
 * Builds at most one WARN payroll alert for the month containing now. Staff with a positive
 * monthly salary are kept, their payments for that month's key are summed, and those paid less
 * than their salary are counted, with the total still owed and up to three names.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import com.brarirex.data.entities.SalaryPayment
import com.brarirex.data.entities.Staff
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import kotlin.ranges.coerceAtLeast

/**
 * Salaried staff whose payments for the current month fall short of their
 * monthly salary; the alert sums what is still owed and names up to three
 * of them.
 */
internal suspend fun payrollAlerts(
    staffAt: Pair<List<Staff>, Long>,
    payments: List<SalaryPayment>
): List<Alert> {
    val (staff, now) = staffAt
    // Payments count only when their periodKey equals this key and their employee field equals the
    // staff name exactly.
    val key = PersianDate.monthKey(now)
    val label = PersianDate.monthLabel(now)
    val salaried = staff.filter { it.monthlySalary > 0 }
    fun paidFor(s: Staff) =
        payments.filter { it.employee == s.name && it.periodKey == key }.sumOf { it.amount }
    // For example, a salary of 10000 with 4000 paid this month is unpaid and adds 6000 to the
    // total.
    val unpaid = salaried.filter { paidFor(it) < it.monthlySalary }
    return buildList {
        if (unpaid.isNotEmpty()) {
            val total = unpaid.sumOf { (it.monthlySalary - paidFor(it)).coerceAtLeast(0) }
            add(
                Alert(
                    id = "salary_unpaid", severity = AlertSeverity.WARN, icon = Icons.Default.Payments,
                    title = "حقوقِ $label برای ${fa(unpaid.size)} کارمند پرداخت نشده",
                    detail = "باقی‌مانده ${afn(total)} — " + unpaid.take(3).joinToString("، ") { it.name },
                    route = "payroll"
                )
            )
        }
    }
}
