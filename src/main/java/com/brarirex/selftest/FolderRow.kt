/*
 * Plain value record of a name, a size kept as text, and an integer quantity.
 */
package com.brarirex.selftest

data class FolderRow(val name: String, val size: String, val qty: Int)
