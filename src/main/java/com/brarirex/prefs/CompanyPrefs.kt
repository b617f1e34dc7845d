package com.brarirex.prefs

/** The workshop's name, phone and address, shown on invoices and receipts. */
object CompanyPrefs {
    private const val FILE = "company"

    fun shopName(s: Settings): String = s.getString(FILE, "name")
    fun phone(s: Settings): String = s.getString(FILE, "phone")
    fun address(s: Settings): String = s.getString(FILE, "address")

    fun save(s: Settings, name: String, phone: String, address: String) {
        s.putString(FILE, "name", name)
        s.putString(FILE, "phone", phone)
        s.putString(FILE, "address", address)
    }
}
