/*
 * Adds, renames and removes catalogue entries through MasterDataViewModel and checks each reply
 * message with its error flag. Setup goes straight through Repo and a DAO. Tailors must have
 * distinct names. A tailor with sewing history cannot be removed, and renaming one rewrites the
 * label on that history.
 */
package com.brarirex.ui.vm

import com.brarirex.data.PersonEdit
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.repo.MasterKind
import com.brarirex.data.repo.addMaster
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class MasterDataTest : VmTest() {
    /**
     * Waits for the next message, then clears it so the reply to the following call is not
     * mistaken for this one.
     */
    private suspend fun MasterDataViewModel.answer() = withTimeout(5_000) { message.first { it != null } }!!.also { message.value = null }

    @Test fun aDesignAddedShowsInTheCatalogue() = runBlocking {
        val vm = MasterDataViewModel(repo).kept()
        // The title has spaces at both ends and a double space inside. The saved title is trimmed
        // and has one inner space.
        vm.add(MasterKind.DESIGN, " کتِ  مردانه ", "K1")
        assertEquals("ذخیره شد." to false, vm.answer())
        val d = withTimeout(5_000) { vm.designs.first { it.isNotEmpty() } }.single()
        assertEquals("کتِ مردانه" to "K1", d.title to d.code)
    }

    @Test fun aTailorKeepsHisHistoryAndNoTwoShareAName() = runBlocking {
        assertEquals(PersonEdit.DONE, repo.addMaster(MasterKind.TAILOR, "احمد"))
        assertEquals(PersonEdit.DONE, repo.addMaster(MasterKind.TAILOR, "محمود"))
        // The assignment's label names the first tailor, which gives him history.
        db.sewingAssignmentDao().insert(SewingAssignment(orderCode = "ORD-1", tailorLabel = "[1] احمد", qty = 2, unitWage = 40))
        val vm = MasterDataViewModel(repo).kept()
        val (ahmad, mahmoud) = withTimeout(5_000) { vm.rows.getValue(MasterKind.TAILOR).first { it.size == 2 } }.sortedBy { it.editValue2 }
        // Renaming the second tailor to a name the first already holds is refused.
        vm.rename(MasterKind.TAILOR, mahmoud.id, "احمد")
        assertEquals(PersonEdit.NAME_TAKEN.message("خیاط") to true, vm.answer())
        // The first tailor has an assignment, so removing him is refused.
        vm.remove(MasterKind.TAILOR, ahmad.id)
        assertEquals(PersonEdit.HAS_HISTORY.message("خیاط") to true, vm.answer())
        vm.rename(MasterKind.TAILOR, ahmad.id, "احمد کریمی")
        assertEquals("ذخیره شد." to false, vm.answer())
        // The rename rewrites the stored assignment label and keeps its bracketed prefix.
        assertEquals("[1] احمد کریمی", repo.observeAllAssignments().first().single().tailorLabel)
    }
}
