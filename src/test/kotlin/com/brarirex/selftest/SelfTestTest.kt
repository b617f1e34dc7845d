/*
 * Runs the self-test checks against a new in-memory repository and requires at least one result
 * and no failures.
 */
package com.brarirex.selftest

import com.brarirex.data.Db
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SelfTestTest {
    @Test
    fun freshRepoPassesEverything() = runBlocking {
        val results = run(Repo(Db.inMemory()))
        assertTrue(results.isNotEmpty())
        // Comparing with an empty list makes a failing run print every failing check.
        assertEquals(emptyList<CheckResult>(), results.filter { it.status == CheckStatus.FAIL })
    }
}
