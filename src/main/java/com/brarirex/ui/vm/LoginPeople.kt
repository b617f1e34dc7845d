package com.brarirex.ui.vm

/** Default role label for a [UserRole]. */
val UserRole.personLabel: String
    get() = when (this) {
        UserRole.MANAGER -> "مدیر"
        UserRole.PURCHASE -> "خرید و انبار"
        UserRole.SEWING -> "کارگر"
        UserRole.REVIEW -> "ناظر"
        UserRole.SALES -> "فروشنده"
    }

/** A human role label for an [AppUser] — the [Feature.PRESETS] name when the
 *  user's features match one, else a generic Persian role from their features. */
val AppUser.roleLabel: String
    get() {
        // Only an exact feature-set match takes a preset name; supersets and subsets fall through
        // to the checks below.
        Feature.PRESETS.firstOrNull { it.second == features }?.let { return it.first }
        val work = setOf(Feature.ORDERS, Feature.CUTTING, Feature.SEWING, Feature.REVIEW, Feature.DELIVERY)
        return when {
            // Branch order decides the label: a user holding both finance and sales features gets
            // the finance label.
            Feature.FINANCE in features || Feature.LEDGER in features || Feature.PAYROLL in features -> "حسابدار"
            Feature.SALES in features || Feature.CUSTOMERS in features -> "فروشنده"
            work.any { it in features } -> "کارگر"
            Feature.WAREHOUSE in features || Feature.PROCUREMENT in features -> "خرید و انبار"
            else -> "کارمند"
        }
    }
