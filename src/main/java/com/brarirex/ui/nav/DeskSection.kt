/*
 * Lists every desk section as an enum constant that pairs a display title with the DeskGroup it is
 * listed under. The constants are declared in one contiguous block per group, and the blocks
 * follow the DeskGroup declaration order. Iterating the entries therefore yields each group's
 * sections together, with the groups in DeskGroup order. A new section takes its group from its
 * constructor argument, not from the block it sits in.
 */
package com.brarirex.ui.nav

/**
 * The desk's own sections, each with its display title and the [DeskGroup]
 * it is listed under.
 */
enum class DeskSection(val title: String, val group: DeskGroup) {
    // امروز
    Dashboard("داشبورد", DeskGroup.TODAY),
    Home("خانه", DeskGroup.TODAY),
    WorkshopLink("کارگاهِ وصل", DeskGroup.TODAY),
    ActionCenter("مرکز هشدار", DeskGroup.TODAY),
    MyWork("کارِ من", DeskGroup.TODAY),

    // کارگاه
    Board("تختهٔ کار", DeskGroup.WORKSHOP),
    /**
     * Inventory is grouped under WORKSHOP, not STOCK, so filtering by group lists it with the
     * workshop sections rather than beside Warehouse.
     */
    Inventory("خط تولید", DeskGroup.WORKSHOP),
    OrderSearch("پیگیری سفارش", DeskGroup.WORKSHOP),
    ProductionOrder("شروعِ تولید", DeskGroup.WORKSHOP),
    Cutting("برش", DeskGroup.WORKSHOP),
    Sewing("دوخت", DeskGroup.WORKSHOP),
    Review("نظارت", DeskGroup.WORKSHOP),
    DeliveryQueue("صفِ تحویل", DeskGroup.WORKSHOP),
    WorkshopLoad("بارِ کارگاه", DeskGroup.WORKSHOP),
    QuoteCalc("قیمت‌دهی", DeskGroup.WORKSHOP),

    // انبار و خرید
    Warehouse("انبارِ مواد", DeskGroup.STOCK),
    StockLedger("گردشِ انبار", DeskGroup.STOCK),
    FinishedWarehouse("انبارِ محصول", DeskGroup.STOCK),
    Procurement("خرید مواد خام", DeskGroup.STOCK),
    PurchasePlan("برنامهٔ خرید", DeskGroup.STOCK),
    PurchaseReturn("برگشت از خرید", DeskGroup.STOCK),

    // فروش و پول
    NewSale("فروشِ نو", DeskGroup.SALES),
    /**
     * Within a group, sections appear in declaration order, so DailyTrade follows NewSale wherever
     * entries are shown in sequence.
     */
    DailyTrade("معاملاتِ روزمره", DeskGroup.SALES),
    Customers("مشتریان", DeskGroup.SALES),
    FollowUp("پیگیریِ طلب", DeskGroup.SALES),
    Finance("مالی", DeskGroup.SALES),
    MoneyMove("جابه‌جاییِ پول", DeskGroup.SALES),
    Recurring("هزینه‌های ثابت", DeskGroup.SALES),

    // کارکنان
    Attendance("حضور و غیاب", DeskGroup.PEOPLE),
    Payroll("حقوق کارکنان", DeskGroup.PEOPLE),
    Performance("کارنامهٔ کارکنان", DeskGroup.PEOPLE),

    // گزارش و حساب
    Ledger("دفتر کل", DeskGroup.BOOKS),
    Journal("دفتر روزنامه", DeskGroup.BOOKS),
    Reports("گزارش‌ها", DeskGroup.BOOKS),
    Documents("اسناد", DeskGroup.BOOKS),
    Audit("رویدادها", DeskGroup.BOOKS),

    // دستگاه‌ها و تنظیمات
    Settings("تنظیمات", DeskGroup.SYSTEM),
    Backup("پشتیبان و بازیابی", DeskGroup.SYSTEM),
    Users("کاربران و دسترسی‌ها", DeskGroup.SYSTEM),
    MasterData("اطلاعات پایه", DeskGroup.SYSTEM),
    ShopProfile("پروفایل کارگاه", DeskGroup.SYSTEM),
    Licence("لایسنس", DeskGroup.SYSTEM),
    SelfTest("خودآزمایی و سلامتِ داده", DeskGroup.SYSTEM),
    SampleShop("کارگاهِ نمونه", DeskGroup.SYSTEM),
    Guide("راهنما", DeskGroup.SYSTEM),
    /**
     * About closes the SYSTEM block and the enum, so it is the last of the entries.
     */
    About("دربارهٔ خیاط‌یار", DeskGroup.SYSTEM),
}
