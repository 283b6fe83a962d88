/*
 * Drives the call gate through CallHarness, which takes a number and optional direction and
 * returns the outcome with any SMS text, then checks the counters from StatisticsRepository. Each
 * test starts from grantAll and saves AppSettings before calling, so the next call sees them.
 * Calls within a test run in order, and each depends on the rejection times and counters left by
 * the earlier ones.
 */
package pe.elronex.privatecallgate

import android.app.NotificationManager
import android.telecom.Call
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pe.elronex.privatecallgate.CallHarness.app
import pe.elronex.privatecallgate.CallHarness.call
import pe.elronex.privatecallgate.config.AppConfig
import pe.elronex.privatecallgate.data.AppSettings
import pe.elronex.privatecallgate.data.CallBehavior
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.data.EntitlementRepository
import pe.elronex.privatecallgate.data.PreferencesRepository
import pe.elronex.privatecallgate.data.StatisticsRepository
import pe.elronex.privatecallgate.screening.EmergencyBypassRepository
import pe.elronex.privatecallgate.util.NumberHasher

@RunWith(RobolectricTestRunner::class)
class ScreeningTest {
    private val number = "+51987654321"
    /**
     * A getter, not a stored value: each read builds a new repository and takes a fresh snapshot,
     * so assertions see the counts after the latest call.
     */
    private val stats get() = StatisticsRepository(app).snapshot()

    @Before
    fun grant() = CallHarness.grantAll()

    @Test
    fun unknownCallerIsRejectedWithReplyThenLetThroughOnceWithinTheWindow() {
        PreferencesRepository(app).saveSettings(AppSettings(smsMessage = "Who is this?"))
        assertEquals("rejected" to "Who is this?", call(number))
        assertEquals(1 to 1, stats.totalUnknownCallsBlocked to stats.totalSmsSent)
        // The same number right after its rejection falls inside the window, so it passes and
        // counts as one emergency bypass.
        assertEquals("allowed" to null, call(number))
        assertEquals(1, stats.totalEmergencyBypasses)
        // The pass is used once: the third call is rejected and replies again, giving 2 blocks and
        // 2 SMS today.
        assertEquals("rejected" to "Who is this?", call(number))
        assertEquals(2 to 2, stats.blockedToday to stats.smsSentToday)
    }

    @Test
    fun callBackAfterTheWindowIsRejectedAgain() {
        val window = AppSettings().emergencyWindowMs
        // Stores a rejection 1 second older than the default window, keyed by the SHA-256 of the
        // number, so the call back falls outside it.
        EmergencyBypassRepository(app).saveRejectedAt(NumberHasher.sha256(number), System.currentTimeMillis() - window - 1_000)
        assertEquals("rejected", call(number).first)
        PreferencesRepository(app).saveSettings(AppSettings(emergencyBypassEnabled = false))
        // The previous call just recorded a fresh rejection, so this call is inside the window; it
        // is still rejected because bypass is off.
        assertEquals("rejected", call(number).first)
    }

    @Test
    fun silenceModeProtectionOffAndCallsWithoutANumber() {
        PreferencesRepository(app).saveSettings(AppSettings(callBehavior = CallBehavior.SILENCE))
        assertEquals("silenced" to null, call(number))
        // A silenced call counts only as silenced, not as blocked.
        assertEquals(1 to 0, stats.totalUnknownCallsSilenced to stats.totalUnknownCallsBlocked)
        PreferencesRepository(app).saveSettings(AppSettings())
        // A "private" caller is still rejected but gets no SMS, while a missing number, an
        // outgoing call and protection turned off all let the call through.
        assertEquals("rejected" to null, call("private"))
        assertEquals("allowed" to null, call(null))
        assertEquals("allowed" to null, call(number, Call.Details.DIRECTION_OUTGOING))
        PreferencesRepository(app).saveSettings(AppSettings(protectionEnabled = false))
        assertEquals("allowed" to null, call(number))
    }

    @Test
    fun trialStartsOnFirstReadAndEndsAfterFourteenDays() {
        var now = 1_000_000L
        // The lambda is the clock, so the trial start is fixed by the first read of entitlement at
        // now = 1,000,000.
        val repository = EntitlementRepository(app) { now }
        assertEquals(Entitlement.TRIAL, repository.entitlement)
        now += 14 * 24 * 60 * 60 * 1000L
        assertEquals(Entitlement.TRIAL, repository.entitlement)
        // Exactly 14 days after the first read is still TRIAL and one millisecond later is FREE,
        // so the boundary is inclusive.
        now += 1
        assertEquals(Entitlement.FREE, repository.entitlement)
    }

    @Test
    fun freeTierSendsTheFixedReplyFiveTimesADayThenNotifiesOnce() {
        CallHarness.expireTrial()
        PreferencesRepository(app).saveSettings(AppSettings(smsMessage = "Custom", emergencyWindowMs = 600_000L))
        // Five different numbers, so none meets the bypass window; each gets the default message,
        // not the saved "Custom" one.
        repeat(5) { assertEquals("rejected" to AppConfig.DEFAULT_SMS_MESSAGE, call("+5190000000$it")) }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals("rejected" to null, call("+51900000005"))
        assertEquals("rejected" to null, call("+51900000006"))
        // The sixth and seventh calls are rejected without a reply: 5 sent and 2 held back by the
        // quota, with a single notification for both.
        assertEquals(5 to 2, stats.totalSmsSent to stats.totalSmsSuppressedByQuota)
        assertEquals(1, notifications.allNotifications.size)
        // FREE keeps the 2-minute window whatever is saved: a call back after 3 minutes is rejected.
        EmergencyBypassRepository(app).saveRejectedAt(NumberHasher.sha256(number), System.currentTimeMillis() - 180_000)
        assertEquals("rejected", call(number).first)
        // A silenced call never sends an SMS, so it is not held back by the quota either.
        PreferencesRepository(app).saveSettings(AppSettings(callBehavior = CallBehavior.SILENCE))
        val heldBack = stats.totalSmsSuppressedByQuota
        assertEquals("silenced" to null, call("+51900000007"))
        assertEquals(heldBack, stats.totalSmsSuppressedByQuota)
    }
}
