/*
 * Test helper: plays the phone around the real GateCallScreeningService, as StartApp does.
 */
package pe.elronex.privatecallgate

import android.Manifest
import android.app.Application
import android.app.role.RoleManager
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telephony.SmsManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowSmsManager
import pe.elronex.privatecallgate.update.AppCheckIn

object CallHarness {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(RoleManager::class.java)).apply {
            addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
            addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        }
    }

    /** Stores a trial that has already ended, so the app runs as FREE. */
    fun expireTrial() {
        app.getSharedPreferences("private_call_gate", 0).edit()
            .putLong("entitlement_first_launch_at", 1L).putLong("entitlement_trial_ends_at", 2L).commit()
    }

    /** Screens one call; returns "rejected", "silenced" or "allowed", and the SMS text sent, if any. */
    fun call(number: String?, direction: Int = Call.Details.DIRECTION_INCOMING): Pair<String, String?> =
        screen(number, direction).let { (outcome, sms) -> outcome to sms?.also { check(it.destinationAddress == number) }?.text }

    /** Screens one call; returns its outcome and the SMS sent, if any. */
    fun screen(number: String?, direction: Int = Call.Details.DIRECTION_INCOMING): Pair<String, ShadowSmsManager.TextSmsParams?> {
        @Suppress("DEPRECATION")
        val sms = shadowOf(SmsManager.getDefault())
        sms.clearLastSentTextMessageParams()
        val service = Robolectric.buildService(GateCallScreeningService::class.java).create().get()
        val builder = CallDetailsBuilder.newBuilder().setCallDirection(direction)
        if (number != null) builder.setHandle(Uri.fromParts("tel", number, null))
        service.onScreenCall(builder.build())
        val response = shadowOf(service).lastRespondToCallInput.get().callResponse
        val outcome = when {
            response.rejectCall -> "rejected"
            response.silenceCall -> "silenced"
            else -> "allowed"
        }
        return outcome to sms.lastSentTextMessageParams
    }

    /** The check-in runs on its own thread; waits for it to end, then lets the activity reload. */
    fun awaitCheckIn() {
        val checkIn = app.getSharedPreferences(AppCheckIn.PREFS_NAME, 0)
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline && AppCheckIn(app).isEnabled() &&
            checkIn.getLong("checkin_last_at", 0L) == 0L && Thread.getAllStackTraces().keys.any { it.name == "pcg-checkin" }
        ) {
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
