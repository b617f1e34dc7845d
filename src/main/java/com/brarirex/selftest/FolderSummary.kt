/*
 * Value record pairing a name with two integer counts, designs and totalQty.
 */
package com.brarirex.selftest

data class FolderSummary(val name: String, val designs: Int, val totalQty: Int)
