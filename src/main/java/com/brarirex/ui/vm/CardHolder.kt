/*
 * Immutable value holding a name, card kind, detail text and code.
 */
package com.brarirex.ui.vm

import com.brarirex.data.EmployeeCard

data class CardHolder(val name: String, val kind: EmployeeCard.Kind, val detail: String, val code: String)
