package com.brarirex.ui.vm

/** کاربرِ برنامه با هشِ PIN و ویژگی‌های مجاز. */
data class AppUser(
    val id: String,
    val name: String,
    /** هشِ PIN (نه خودِ PIN). */
    val pinHash: String,
    val features: Set<Feature>,
) {
    /** دسترسیِ غیرِ مالک بر اساسِ ویژگی‌های کاربر. */
    val access: Access get() = Access(owner = false, features = features)

    /** نقشِ تقریبی از روی ویژگی‌های کاربر. */
    fun legacyRole(): UserRole = when {
        // Checks run in order, so a user with both sewing and review maps to SEWING. A user
        // matching none falls to SALES.
        Feature.SEWING in features || Feature.CUTTING in features -> UserRole.SEWING
        Feature.REVIEW in features -> UserRole.REVIEW
        Feature.PROCUREMENT in features -> UserRole.PURCHASE
        else -> UserRole.SALES
    }
}
