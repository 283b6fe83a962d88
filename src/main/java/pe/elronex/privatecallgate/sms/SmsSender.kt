/*
 * Sends one text message through the default SmsManager after checking the SEND_SMS runtime
 * permission, and reports the outcome as a Boolean instead of throwing.
 */
package pe.elronex.privatecallgate.sms

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SmsManager
import android.util.Log
import pe.elronex.privatecallgate.config.AppConfig

class SmsSender(private val context: Context) {
    fun send(number: String, message: String): Boolean {
        val hasPermission = context.checkSelfPermission(android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            // Without the permission nothing is attempted and false is returned.
            Log.w(AppConfig.TAG, "SMS_NOT_SENT permission=$hasPermission")
            return false
        }
        return try {
            // A true result only means this call returned without throwing, because the sent and
            // delivery intents are null.
            smsManager().sendTextMessage(number, null, message, null, null)
            Log.i(AppConfig.TAG, "SMS_SENT")
            true
        } catch (error: Exception) {
            Log.e(AppConfig.TAG, "SMS_FAILED error=${error.message}", error)
            false
        }
    }

    /**
     * SmsManager.getDefault is deprecated on newer API levels, so the warning is suppressed here.
     */
    @Suppress("DEPRECATION")
    private fun smsManager(): SmsManager = SmsManager.getDefault()
}
