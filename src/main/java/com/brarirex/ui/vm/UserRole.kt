package com.brarirex.ui.vm

/** The station a login works at; MANAGER is the owner. */
enum class UserRole { MANAGER, PURCHASE, SEWING, REVIEW, SALES }

/** The station's name, shown when a login has no name of its own. */
val UserRole.label: String
    get() = when (this) {
        UserRole.MANAGER -> "مدیر"
        UserRole.PURCHASE -> "خرید و انبار"
        UserRole.SEWING -> "دوخت"
        UserRole.REVIEW -> "نظارت"
        UserRole.SALES -> "فروش"
    }
