/*
 * Lists the four outcomes a delivery receipt can report.
 */
package com.brarirex.lan

enum class AckStatus { QUEUED, APPLIED, REJECTED, DUPLICATE }
