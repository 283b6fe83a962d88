/*
 * Test helper: plays the phone around the real GateCallScreeningService, as StartApp does.
 */
package pe.elronex.privatecallgate

import android.Manifest
import android.app.Application
import android.app.role.RoleManager
import android.net.Uri
import android.telecom.Call
import android.telephony.SmsManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder

object CallHarness {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(RoleManager::class.java)).apply {
            addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
            addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        }
    }

    /** Screens one call; returns "rejected", "silenced" or "allowed", and the SMS text sent, if any. */
    fun call(number: String?, direction: Int = Call.Details.DIRECTION_INCOMING): Pair<String, String?> {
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
        return outcome to sms.lastSentTextMessageParams?.also { check(it.destinationAddress == number) }?.text
    }
}
