/*
 * Robolectric unit tests of the OTP rules: code generation at fixed times, secret key validation,
 * digit grouping, countdown states, the outcomes of adding an entry, and how OtpViewModel.saveData
 * writes a reordered list. Every entry comes from the otp helper, which passes the name twice and
 * defaults to 6 digits and a 30 s period.
 */
package com.zalvono.securesignin.otp

import androidx.preference.PreferenceManager
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.ui.otp.OtpItem
import com.zalvono.securesignin.ui.otp.OtpViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OtpRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun otp(name: String, secret: String = "JBFHX9CSUMMI2IFV", digits: Int = 6, period: Int = 30) =
        OtpData("", name, name, secret, period = period, digits = digits)

    @Test
    fun totpMatchesRfc6238Vectors() {
        // 8-digit codes for one secret at 59 000 ms and 1 111 111 109 000 ms; the 6-digit code at
        // 59 000 ms is the last six digits of the 8-digit one, 94287082 giving 287082.
        val rfc = otp("rfc", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", digits = 8)
        assertEquals("94287082", rfc.generateCode(59_000L))
        assertEquals("07081804", rfc.generateCode(1_111_111_109_000L))
        assertEquals("287082", otp("rfc6", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ").generateCode(59_000L))
    }

    @Test
    fun secretRules() {
        // Lowercase input with spaces is normalised and '=' padding is dropped; '1' is outside the
        // base32 alphabet, so the first bad key is rejected.
        assertEquals("JBFHX9CSUMMI2IFV", OtpCodeParser.validateSecretKey("jbsw y3dp ehpk 3pxp", true))
        assertEquals("MZXW6", OtpCodeParser.validateSecretKey("MZXW6===", true))
        for (bad in listOf("JBSWY3DPEHPK3PX1", "ABC", "")) {
            assertNull(bad, OtpCodeParser.validateSecretKeyOrNull(bad))
        }
    }

    @Test
    fun codeIsGroupedByLength() {
        assertTrue(Regex("\\d{3} \\d{3}").matches(OtpItem(otp("six")).code))
        assertTrue(Regex("\\d{4} \\d{4}").matches(OtpItem(otp("eight", digits = 8)).code))
        // Only 6 and 8 digits have a grouping; 7 digits is expected to throw.
        assertTrue(runCatching { OtpItem(otp("seven", digits = 7)).code }.isFailure)
    }

    /** Picks a period whose current window ends within [min, max] ms from now. */
    private fun stateWithRemaining(min: Long, max: Long): Int {
        // Tries periods upward from 11 s until the current window ends within range; e.g. now = 1
        // 000 500 ms and period 11 gives (1000 / 11 + 1) * 11 * 1000 = 1 001 000 ms, leaving 500
        // ms.
        for (period in 11..100_000) {
            val now = System.currentTimeMillis()
            val remaining = (now / 1000 / period + 1) * period * 1000 - now
            if (remaining in min..max) return OtpItem(otp("p$period", period = period)).state
        }
        error("no period found")
    }

    @Test
    fun countdownStateThresholds() {
        // State 2 is expected with 1 to 4 s left, 1 with 6 to 9 s, and 0 with 11 to 60 s.
        assertEquals(2, stateWithRemaining(1_000, 4_000))
        assertEquals(1, stateWithRemaining(6_000, 9_000))
        assertEquals(0, stateWithRemaining(11_000, 60_000))
    }

    @Test
    fun addOtpOutcomes() {
        val first = otp("alice")
        assertEquals(OtpRepository.ADD_RESULT_ADDED, OtpRepository.addOtp(context, first))
        assertSame(first, OtpRepository.newbornData)
        // The same name and secret count as already present, while a new secret for the same name
        // updates the entry, leaving one stored secret.
        assertEquals(OtpRepository.ADD_RESULT_EXISTS, OtpRepository.addOtp(context, otp("alice")))
        assertEquals(OtpRepository.ADD_RESULT_UPDATED, OtpRepository.addOtp(context, otp("alice", "MZXW6YTB")))
        assertEquals(listOf("MZXW6YTB"), OtpRepository.loadData(context).map { it.secret })
    }

    @Test
    fun saveDataKeepsFilteredOrderOnlyWhenItHoldsEveryItem() {
        listOf("a", "b", "c").forEach { OtpRepository.addOtp(context, otp(it)) }
        val viewModel = OtpViewModel(context)
        // filterListItems holds every item here, reversed, so saveData stores that order and
        // writes otp_sorted_time.
        viewModel.filterListItems.addAll(viewModel.listItems.reversed())
        viewModel.saveData()
        assertEquals(listOf("c", "b", "a"), OtpRepository.loadData(context).map { it.name })
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("otp_sorted_time"))

        val filtered = OtpViewModel(context)
        // With only one item in the filter, saveData leaves the stored order as c, b, a.
        filtered.filterListItems.add(filtered.listItems[2])
        filtered.saveData()
        assertEquals(listOf("c", "b", "a"), OtpRepository.loadData(context).map { it.name })
    }
}
