package com.brarirex.ui.nav

/** The seven groups the desk sections are organised into. */
enum class DeskGroup(val title: String) {
    /**
     * Ordinal follows declaration order, so reordering entries changes ordinal and values() order.
     */
    TODAY("امروز"),
    WORKSHOP("کارگاه"),
    STOCK("انبار و خرید"),
    SALES("فروش و پول"),
    PEOPLE("کارکنان"),
    BOOKS("گزارش و حساب"),
    SYSTEM("دستگاه‌ها و تنظیمات"),
}
