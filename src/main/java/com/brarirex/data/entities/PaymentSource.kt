/*
 * Fixed set of payment sources, declared as a Kotlin enum.
 */
package com.brarirex.data.entities

enum class PaymentSource { WALLET, PROFIT, BANK, CUSTOMER }
