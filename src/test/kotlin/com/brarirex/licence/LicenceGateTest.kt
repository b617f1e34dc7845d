/*
 * Tests LicenceGate, a process-wide object whose state each load call replaces: a trial and its
 * expiry under an injected clock, key checks that return their reason as text, and the rule by
 * which a worker device takes its status from the main device.
 */
package com.brarirex.licence

import com.brarirex.data.Db
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.repo.Repo
import com.brarirex.prefs.DeviceMode
import com.brarirex.prefs.Settings
import java.nio.file.Files
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LicenceGateTest {
    /**
     * One day in milliseconds: 24 × 60 × 60,000 = 86,400,000.
     */
    private val day = 24 * 60 * 60_000L

    /** The gate is shared by the whole test run: leave it on a fresh trial. */
    @AfterTest fun freshTrial() = LicenceGate.load(Settings(Files.createTempDirectory("lic").toFile()))

    @Test fun trialThenReadOnlyAndAClockSetBackGivesNoTrialBack() {
        val settings = Settings(Files.createTempDirectory("lic").toFile())
        // The same settings directory is loaded three times, so whatever the first load keeps
        // there carries into the later ones.
        LicenceGate.load(settings, now = 10 * day)
        assertEquals(LicenceState.TRIAL, LicenceGate.current()!!.state)
        assertTrue(LicenceGate.current()!!.canWrite && LicenceGate.watermark())
        // Exactly TRIAL_DAYS after the day-10 start, the trial has already ended.
        LicenceGate.load(settings, now = 10 * day + LicenceGate.TRIAL_DAYS * day)
        assertEquals(LicenceState.EXPIRED, LicenceGate.current()!!.state)
        assertFalse(LicenceGate.current()!!.canWrite)
        // Repo refuses a write with LicenceRefused once the gate says the licence cannot write.
        runBlocking { assertFailsWith<LicenceRefused> { Repo(Db.inMemory()).addDesign(DesignItem(title = "کت")) } }
        // Day 1 lies before the trial began on day 10; turning the clock back like this still
        // leaves writing off.
        LicenceGate.load(settings, now = day)
        assertFalse(LicenceGate.current()!!.canWrite)
    }

    @Test fun everyKeyIsRefused() {
        // A key is the Base64 of "code|name|signature"; check returns the message the user would
        // see.
        val code = "AAAA-BBBB-CCCC-DDDD"
        fun key(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
        assertEquals("این کلید درست نیست.", LicenceGate.check("not a key", code))
        assertEquals("این کلید برای دستگاهِ دیگری است.", LicenceGate.check(key("OTHER|Ali|sig"), code))
        // Right device code but a signature that does not verify, so the message mentions the
        // signature.
        assertTrue(LicenceGate.check(key("$code|Ali|sig"), code).contains("امضا"))
    }

    @Test fun aWorkerWhoseLedgerMovedFollowsTheMain() {
        // With ledgerMoved the worker shows the main device's expired status; without it the same
        // inputs (trial started at 0, now 1) give it a writable status of its own.
        val i = LicenceGate.Inputs(DeviceMode.WORKER, ledgerMoved = true, trialStart = 0, now = 1,
            main = MainLicence(LicenceState.EXPIRED, writable = false, at = 1))
        val s = LicenceGate.statusOf(i)
        assertTrue(s.fromMain && !s.canWrite)
        assertTrue(LicenceGate.statusOf(i.copy(ledgerMoved = false)).canWrite)
    }
}
