package com.brarirex.ui.screens

import com.brarirex.platform.BiometricGate
import com.brarirex.platform.Reminders
import com.brarirex.ui.vm.AttendanceViewModel
import com.brarirex.ui.vm.EmployeeAttendance

/** Checks the employee in behind the biometric gate and schedules their shift reminder. */
internal class CheckInAction(
    private val employee: EmployeeAttendance,
    private val viewModel: AttendanceViewModel,
    private val reminders: Reminders?,
    private val biometric: BiometricGate?,
) : () -> Unit {
    /**
     * Both steps sit inside the gate's block, so neither runs unless the gate invokes it.
     */
    override fun invoke() {
        gate(biometric, "ثبت ورود ${employee.name}") {
            viewModel.checkIn(employee.name)
            // With null reminders only the check-in happens. cancelShift later matches this name.
            reminders?.scheduleShift(employee.name)
        }
    }
}
