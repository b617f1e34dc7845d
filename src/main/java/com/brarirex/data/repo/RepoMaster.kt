package com.brarirex.data.repo

import com.brarirex.data.PersonEdit
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.Inspector
import com.brarirex.data.entities.SizeItem
import com.brarirex.data.entities.Staff
import com.brarirex.data.entities.Tailor
import com.brarirex.data.entities.WorkCost
import com.brarirex.util.NameMatch

// — master data: the catalogue and the people the workshop works with —

/** What the master data keeps; [noun] is the word its messages use. */
enum class MasterKind(val title: String, val noun: String, val person: Boolean) {
    DESIGN("طرح‌ها", "طرح", false),
    SIZE("سایزها", "سایز", false),
    WORK("کارها", "کار", false),
    TAILOR("خیاط‌ها", "خیاط", true),
    INSPECTOR("ناظرها", "ناظر", true),
    STAFF("کارکنان", "کارمند", true),
}

/** One entry as the edits see it; a person's history is kept under [label] and [name]. */
private data class Entry(val id: Long, val name: String, val code: String = "") {
    val label: String get() = if (code.isBlank()) name else "[$code] $name"
}

private suspend fun Repo.entries(kind: MasterKind): List<Entry> = when (kind) {
    MasterKind.DESIGN -> db.catalogDao().designs().map { Entry(it.id, it.title) }
    MasterKind.SIZE -> db.catalogDao().sizes().map { Entry(it.id, it.title) }
    MasterKind.WORK -> db.catalogDao().workCosts().map { Entry(it.id, it.title) }
    MasterKind.TAILOR -> db.peopleDao().tailors().map { Entry(it.id, it.name, it.code) }
    MasterKind.INSPECTOR -> db.peopleDao().inspectors().map { Entry(it.id, it.name, it.code) }
    MasterKind.STAFF -> db.peopleDao().staff().map { Entry(it.id, it.name) }
}

private suspend fun Repo.hasHistory(kind: MasterKind, e: Entry) =
    kind.person && db.peopleDao().historyCount(e.label, e.name) > 0

private fun clean(name: String) = name.trim().replace(Regex("\\s+"), " ")

/**
 * Adds an entry: [extra] is a design's code, a work's price or a staff member's role; tailors and
 * inspectors get the next free code. A name in use, or with history under it, is refused.
 */
suspend fun Repo.addMaster(kind: MasterKind, name: String, extra: String = ""): PersonEdit = write {
    val all = entries(kind)
    val code = if (kind == MasterKind.TAILOR || kind == MasterKind.INSPECTOR)
        ((all.mapNotNull { it.code.toIntOrNull() }.maxOrNull() ?: 0) + 1).toString() else ""
    val e = Entry(0, clean(name), code)
    when {
        e.name.isEmpty() -> PersonEdit.BLANK
        all.any { NameMatch.same(it.name, e.name) } || hasHistory(kind, e) -> PersonEdit.NAME_TAKEN
        else -> {
            when (kind) {
                MasterKind.DESIGN -> db.catalogDao().insertDesign(DesignItem(title = e.name, code = extra.trim()))
                MasterKind.SIZE -> db.catalogDao().insertSize(SizeItem(title = e.name))
                MasterKind.WORK -> db.catalogDao().insertWorkCost(WorkCost(0, e.name, extra.toLongOrNull() ?: 0))
                MasterKind.TAILOR -> db.peopleDao().insertTailor(Tailor(code = code, name = e.name))
                MasterKind.INSPECTOR -> db.peopleDao().insertInspector(Inspector(code = code, name = e.name))
                MasterKind.STAFF -> db.peopleDao().insertStaff(Staff(name = e.name, role = extra.trim()))
            }
            audit("${kind.noun}ِ تازه", e.label)
            PersonEdit.DONE
        }
    }
}

/**
 * Renames an entry (a work's [price] changes with it). A person's history moves to the new
 * name; a name another entry has, or with history of its own, is refused.
 */
suspend fun Repo.renameMaster(kind: MasterKind, id: Long, name: String, price: Long = 0): PersonEdit = write {
    val all = entries(kind)
    val old = all.find { it.id == id } ?: return@write PersonEdit.MISSING
    val new = old.copy(name = clean(name))
    when {
        new.name.isEmpty() -> PersonEdit.BLANK
        all.any { it.id != id && NameMatch.same(it.name, new.name) } -> PersonEdit.NAME_TAKEN
        new.name != old.name && hasHistory(kind, new) -> PersonEdit.NAME_TAKEN
        else -> {
            when (kind) {
                MasterKind.DESIGN -> db.catalogDao().renameDesign(id, new.name)
                MasterKind.SIZE -> db.catalogDao().renameSize(id, new.name)
                MasterKind.WORK -> db.catalogDao().updateWorkCost(id, new.name, price)
                MasterKind.TAILOR -> db.peopleDao().renameTailor(id, new.name)
                MasterKind.INSPECTOR -> db.peopleDao().renameInspector(id, new.name)
                MasterKind.STAFF -> db.peopleDao().renameStaff(id, new.name)
            }
            if (kind.person) with(db.peopleDao()) {
                moveAssignments(old.label, new.label)
                moveWages(old.label, new.label)
                moveQcTailor(old.label, new.label)
                moveQcInspector(old.label, new.label)
                moveLedger(old.label, new.label)
                moveDevices(old.label, new.label)
                moveAttendance(old.name, new.name)
                moveSalaries(old.name, new.name)
                moveCuts(old.name, new.name)
            }
            audit("تغییرِ نامِ ${kind.noun}", "${old.label} ← ${new.label}")
            PersonEdit.DONE
        }
    }
}

/** Removes an entry; a person with history stays. */
suspend fun Repo.removeMaster(kind: MasterKind, id: Long): PersonEdit = write {
    val e = entries(kind).find { it.id == id } ?: return@write PersonEdit.MISSING
    when {
        hasHistory(kind, e) -> PersonEdit.HAS_HISTORY
        else -> {
            when (kind) {
                MasterKind.DESIGN -> db.catalogDao().deleteDesign(id)
                MasterKind.SIZE -> db.catalogDao().deleteSize(id)
                MasterKind.WORK -> db.catalogDao().deleteWorkCost(id)
                MasterKind.TAILOR -> db.peopleDao().deleteTailor(id)
                MasterKind.INSPECTOR -> db.peopleDao().deleteInspector(id)
                MasterKind.STAFF -> db.peopleDao().deleteStaff(id)
            }
            audit("حذفِ ${kind.noun}", e.label)
            PersonEdit.DONE
        }
    }
}

/** Sets a design's code and shelf folder. */
suspend fun Repo.setDesignInfo(d: DesignItem, code: String, category: String) = write {
    db.catalogDao().updateDesign(d.copy(code = code.trim(), category = clean(category)))
    audit("ویرایشِ طرح", d.title)
}
