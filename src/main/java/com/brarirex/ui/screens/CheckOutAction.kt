package com.brarirex.ui.screens

import com.brarirex.platform.BiometricGate
import com.brarirex.platform.Reminders
import com.brarirex.ui.vm.AttendanceViewModel
import com.brarirex.ui.vm.EmployeeAttendance

/** Checks the employee out behind the biometric gate and cancels their shift reminder. */
internal class CheckOutAction(
    private val employee: EmployeeAttendance,
    private val viewModel: AttendanceViewModel,
    private val reminders: Reminders?,
    private val biometric: BiometricGate?,
) : () -> Unit {
    /**
     * Both steps sit inside the gate's block, so neither runs unless the gate invokes it.
     */
    override fun invoke() {
        gate(biometric, "ثبت خروج ${employee.name}") {
            viewModel.checkOut(employee.name)
            // With null reminders only the check-out happens. Cancels by the name scheduleShift
            // used.
            reminders?.cancelShift(employee.name)
        }
    }
}
