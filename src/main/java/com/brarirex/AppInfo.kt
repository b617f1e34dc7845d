package com.brarirex

/** Names and contact details the app shows about itself. */
object AppInfo {
    const val NAME = "خیاط‌یار"
    /**
     * Latin-script name that begins every supportLine report.
     */
    const val NAME_LATIN = "KhayatYar"

    const val SUPPORT_EMAIL = "support@app.example"
}
