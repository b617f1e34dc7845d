package com.brarirex.lan

/** One piece of work sent to this device, as the older link listed it. */
data class RemoteWork(val orderCode: String, val designCode: String, val qty: Int, val sentAt: Long)
