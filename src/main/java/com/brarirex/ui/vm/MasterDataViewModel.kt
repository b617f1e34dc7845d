package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.PersonEdit
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.repo.MasterKind
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.addMaster
import com.brarirex.data.repo.observeDesigns
import com.brarirex.data.repo.observeSizes
import com.brarirex.data.repo.observeWorkCosts
import com.brarirex.data.repo.removeMaster
import com.brarirex.data.repo.renameMaster
import com.brarirex.data.repo.setDesignInfo
import com.brarirex.licence.LicenceRefused
import com.brarirex.ui.format.afn
import com.brarirex.ui.screens.MasterRow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Master data: designs, sizes and work costs, and the tailors, inspectors and staff. */
class MasterDataViewModel(private val repo: Repo) : ViewModel() {
    private fun <T> Flow<T>.state(initial: T) = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    val designs: StateFlow<List<DesignItem>> = repo.observeDesigns().state(emptyList())
    /** The shelf folders the designs are filed in. */
    val folders: StateFlow<List<String>> = repo.observeDesignCategoryMap().map { it.values.distinct().sorted() }.state(emptyList())

    /** The rows of every kind but designs: [MasterRow.editValue] the name, [MasterRow.editValue2] a price, code or role. */
    val rows: Map<MasterKind, StateFlow<List<MasterRow>>> = mapOf(
        MasterKind.SIZE to repo.observeSizes().map { l -> l.map { MasterRow(it.id, it.title, it.title) } },
        MasterKind.WORK to repo.observeWorkCosts().map { l -> l.map { MasterRow(it.id, "${it.title} — ${afn(it.price)}", it.title, it.price.toString()) } },
        MasterKind.TAILOR to repo.observeTailors().map { l -> l.map { MasterRow(it.id, "[${it.code}] ${it.name}", it.name, it.code, "[${it.code}] ${it.name}") } },
        MasterKind.INSPECTOR to repo.observeInspectors().map { l -> l.map { MasterRow(it.id, "[${it.code}] ${it.name}", it.name, it.code, "[${it.code}] ${it.name}") } },
        MasterKind.STAFF to repo.observeStaff().map { l ->
            l.map { MasterRow(it.id, it.name + if (it.role.isBlank()) "" else " — ${it.role}", it.name, it.role, it.name) }
        },
    ).mapValues { it.value.state(emptyList()) }

    /** The last outcome: text and whether it is an error. */
    val message = MutableStateFlow<Pair<String, Boolean>?>(null)

    /** Adds an entry of [kind]; [extra] is a design's code, a work's price or a role. */
    fun add(kind: MasterKind, name: String, extra: String = "", onDone: () -> Unit = {}) {
        if (kind == MasterKind.WORK && (extra.toLongOrNull() ?: 0) <= 0) message.value = NO_PRICE
        else answer(kind, onDone) { repo.addMaster(kind, name, extra) }
    }

    /** Renames an entry; a work's [price] changes with it. */
    fun rename(kind: MasterKind, id: Long, name: String, price: String = "", onDone: () -> Unit = {}) {
        if (kind == MasterKind.WORK && (price.toLongOrNull() ?: 0) <= 0) message.value = NO_PRICE
        else answer(kind, onDone) { repo.renameMaster(kind, id, name, price.toLongOrNull() ?: 0) }
    }

    fun remove(kind: MasterKind, id: Long) = answer(kind) { repo.removeMaster(kind, id) }

    fun setDesignInfo(d: DesignItem, code: String, category: String) = viewModelScope.launch {
        message.value = try {
            repo.setDesignInfo(d, code, category)
            "«${d.title}» ذخیره شد." to false
        } catch (e: LicenceRefused) {
            e.message.orEmpty() to true
        }
    }

    /** Runs an edit and shows its outcome; [onDone] runs when it is done. */
    private fun answer(kind: MasterKind, onDone: () -> Unit = {}, edit: suspend () -> PersonEdit) {
        viewModelScope.launch {
            message.value = try {
                val r = edit()
                if (r == PersonEdit.DONE) onDone()
                if (r == PersonEdit.DONE) "ذخیره شد." to false else r.message(kind.noun) to true
            } catch (e: RequestRefused) {
                e.reason to true
            } catch (e: LicenceRefused) {
                e.message.orEmpty() to true
            }
        }
    }

    private companion object {
        val NO_PRICE = "بهای کار را بنویسید." to true
    }
}
