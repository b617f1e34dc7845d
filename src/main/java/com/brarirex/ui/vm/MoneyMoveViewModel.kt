/*
 * Builds the pay-in and pay-out form's state from the ledger and the party tables, checks a
 * payment before it is recorded, and records it through the repository. The ledger is held eagerly
 * in its own state flow so guard can read it at once, and ui merges the ledger, the four party
 * lists and the note into payees with balances plus the wallet and bank totals. submit writes its
 * outcome into note, which reaches the screen through ui.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.EntryGuard
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.moveMoney
import com.brarirex.data.repo.observeCustomers
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/** A party money can go to or come from; [balance] is what the shop owes them (negative: they owe). */
data class PayeeOption(val type: String, val name: String, val balance: Long)

/** The party types, key → label; the first is the form's default. */
val payeeTypes: List<Pair<String, String>> = listOf(
    "SUPPLIER" to "فروشنده",
    "TAILOR" to "خیاط",
    "STAFF" to "کارمند",
    "CUSTOMER" to "مشتری",
    "OTHER" to "دیگر",
)

data class MoneyMoveUi(
    val payees: List<PayeeOption> = emptyList(),
    val walletAfn: Long = 0,
    val bankAfn: Long = 0,
    val message: String? = null,
    val done: Boolean = false,
)

/** Paying out to, or receiving from, suppliers, tailors, staff, customers and others. */
class MoneyMoveViewModel(private val repo: Repo) : ViewModel() {
    private val ledger: StateFlow<List<LedgerEntry>> = repo.db.ledgerDao().observeAll()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Message text paired with whether the last entry was recorded.
     */
    private val note = MutableStateFlow<Pair<String?, Boolean>>(null to false)
    val busy = Busy()

    /**
     * owed sums credit minus debit per party type and name, leaving out expense lines; for
     * example, a supplier with 500 credited and 200 debited is owed 300. Payees are the known
     * parties joined with every party seen in the ledger, duplicates removed, with a balance of 0
     * where there are no lines. Tailors are named in the "[code] name" form.
     */
    val ui: StateFlow<MoneyMoveUi> = combine(
        ledger, repo.observeCustomers(), repo.observeSuppliers(), repo.observeTailors(), repo.observeStaff(),
    ) { lines, customers, suppliers, tailors, staff -> lines to (customers.map { "CUSTOMER" to it.name } +
        suppliers.map { "SUPPLIER" to it.name } + tailors.map { "TAILOR" to "[${it.code}] ${it.name}" } + staff.map { "STAFF" to it.name }) }
        .combine(note) { (lines, known), (message, done) ->
            val owed = lines.filter { it.partyName.isNotBlank() }.groupBy { it.partyType to it.partyName }
                .mapValues { (_, l) -> l.filter { it.account != Accounts.EXPENSE }.sumOf { it.credit - it.debit } }
            // A box's balance is debit minus credit on its account: 1,000 received and 300 paid
            // out leaves 700.
            MoneyMoveUi(
                payees = (known + owed.keys).distinct().map { (t, n) -> PayeeOption(t, n, owed[t to n] ?: 0) }.sortedBy { it.name },
                walletAfn = lines.filter { it.account == boxOf("WALLET") }.sumOf { it.debit - it.credit },
                bankAfn = lines.filter { it.account == boxOf("BANK") }.sumOf { it.debit - it.credit },
                message = message, done = done,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, MoneyMoveUi())

    private fun boxOf(source: String) = com.brarirex.data.repo.boxAccount(source)

    /**
     * The slips [EntryGuard] sees in this entry before it is recorded; none for money coming in.
     * [source] is the box the payment leaves from.
     */
    fun guard(type: String, name: String, amount: Long, isPayment: Boolean, source: String = "WALLET"): List<EntryGuard.Warning> {
        // Money coming in is never checked.
        if (!isPayment) return emptyList()
        // Earlier payments to this party are its PAY lines with a debit above zero; they serve as
        // both the amount history and the dated recent list.
        val paid = ledger.value.filter { it.partyType == type && it.partyName == name && it.refType == "PAY" && it.debit > 0 }
        val payee = ui.value.payees.firstOrNull { it.type == type && it.name == name }
        // The box balance is the bank's when the source is BANK and the wallet's for any other
        // source. The amount owed is withheld for OTHER parties, and it is null when the party is
        // not among the payees.
        return EntryGuard.check(
            amount = amount,
            isPayment = true,
            history = paid.map { it.debit },
            boxBalance = if (source == "BANK") ui.value.bankAfn else ui.value.walletAfn,
            owed = payee?.balance?.takeIf { type != "OTHER" },
            recent = paid.map { it.at to it.debit },
            now = nowMillis(),
        )
    }

    fun checkPayment(type: String, name: String, amount: Long, source: String = "WALLET"): List<EntryGuard.Warning> =
        guard(type, name, amount, true, source)

    fun submit(type: String, name: String, amount: Long, isPayment: Boolean, source: String, note: String) =
        busy.launch(viewModelScope) {
            val refused = refusal { repo.moveMoney(type, name, amount, isPayment, source, note) }
            // Shows the refusal, or a success text chosen by direction; done is true only when
            // nothing was refused.
            this.note.value = (refused ?: if (isPayment) "پرداخت ثبت شد." else "دریافت ثبت شد.") to (refused == null)
        }

    /**
     * Clears the message and resets done together.
     */
    fun clearMessage() = note.update { null to false }
}
