package com.brarirex.prefs

/** Payroll settings: the working days a month's salary is earned over. */
object PayrollPrefs {
    private const val FILE = "payroll"

    fun workingDays(s: Settings): Int = s.getLong(FILE, "working_days", 26L).toInt()
    fun setWorkingDays(s: Settings, days: Int) = s.putLong(FILE, "working_days", days.toLong())
}
