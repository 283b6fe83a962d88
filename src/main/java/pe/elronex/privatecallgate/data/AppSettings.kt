/*
 * Immutable snapshot of user settings whose defaults match the fallbacks PreferencesRepository
 * uses for missing keys, so an empty preferences file reads back as AppSettings().
 */
package pe.elronex.privatecallgate.data

import pe.elronex.privatecallgate.config.AppConfig

data class AppSettings(
    val protectionEnabled: Boolean = true,
    val smsEnabled: Boolean = true,
    val smsMessage: String = AppConfig.DEFAULT_SMS_MESSAGE,
    val emergencyBypassEnabled: Boolean = true,
    val emergencyWindowMs: Long = AppConfig.DEFAULT_EMERGENCY_WINDOW_MS,
    val callBehavior: CallBehavior = CallBehavior.REJECT,
    val notificationsEnabled: Boolean = true
)
