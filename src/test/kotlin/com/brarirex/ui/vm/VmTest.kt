/*
 * Gives each view-model test a fresh in-memory database and repo and an unconfined main
 * dispatcher. It also keeps a list of view models whose scopes are cancelled and joined before the
 * database closes.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.Db
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Before

/** View models over a fresh in-memory database; their work ends before the database closes. */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class VmTest {
    protected val db = Db.inMemory()
    protected val repo = Repo(db)
    private val vms = mutableListOf<ViewModel>()

    /**
     * Registers the view model so close() can stop its coroutines.
     */
    protected fun <T : ViewModel> T.kept(): T = also { vms += it }

    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun close() = runBlocking {
        // Joining first keeps in-flight queries from touching a closed database.
        vms.forEach { it.viewModelScope.coroutineContext.job.cancelAndJoin() }
        Dispatchers.resetMain()
        db.close()
    }
}
