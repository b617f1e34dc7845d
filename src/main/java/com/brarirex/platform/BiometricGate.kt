package com.brarirex.platform

/**
 * درِ بایومتریک/PIN دفتر برای اثبات هویت مالک.
 */
interface BiometricGate {
    /** هویت مالک را اثبات کن؛ در موفقیت [onSuccess] و در شکست [onError] صدا زده می‌شود. */
    fun confirm(title: String, subtitle: String, onSuccess: () -> Unit, onError: (String) -> Unit = {})
}
