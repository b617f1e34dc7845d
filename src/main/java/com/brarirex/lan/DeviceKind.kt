/*
 * Lists the two device kinds, each with a display noun.
 */
package com.brarirex.lan

enum class DeviceKind(val noun: String) {
    PHONE("\u06af\u0648\u0634\u06cc"),
    COMPUTER("\u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631"),
    ;
}
