/*
 * Stores AppSettings as one key per field in the same preferences file EntitlementRepository uses;
 * settings keys are prefixed settings_ and its keys entitlement_. getSettings rebuilds the object
 * with per-key defaults, and saveSettings writes every field in one batched edit.
 */
package pe.elronex.privatecallgate.data

import android.content.Context
import android.content.SharedPreferences
import pe.elronex.privatecallgate.config.AppConfig

/**
 * Persistencia liviana de [AppSettings] con SharedPreferences.
 */
class PreferencesRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key yields the AppSettings default. The elvis covers getString's nullable return.
     * If the stored behavior string is not an enum name, valueOf throws and the catch falls back
     * to REJECT.
     */
    fun getSettings(): AppSettings = AppSettings(
        protectionEnabled = prefs.getBoolean(KEY_PROTECTION, true),
        smsEnabled = prefs.getBoolean(KEY_SMS_ENABLED, true),
        smsMessage = prefs.getString(KEY_SMS_MESSAGE, AppConfig.DEFAULT_SMS_MESSAGE)
            ?: AppConfig.DEFAULT_SMS_MESSAGE,
        emergencyBypassEnabled = prefs.getBoolean(KEY_EMERGENCY, true),
        emergencyWindowMs = prefs.getLong(KEY_EMERGENCY_WINDOW_MS, AppConfig.DEFAULT_EMERGENCY_WINDOW_MS),
        callBehavior = try { CallBehavior.valueOf(prefs.getString(KEY_CALL_BEHAVIOR, "REJECT")!!) } catch (e: Throwable) { CallBehavior.REJECT },
        notificationsEnabled = prefs.getBoolean(KEY_NOTIFICATIONS_ENABLED, true)
    )

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously. The behavior
     * is stored by enum name so that valueOf can read it back.
     */
    fun saveSettings(settings: AppSettings) {
        prefs.edit()
            .putBoolean(KEY_PROTECTION, settings.protectionEnabled)
            .putBoolean(KEY_SMS_ENABLED, settings.smsEnabled)
            .putString(KEY_SMS_MESSAGE, settings.smsMessage)
            .putBoolean(KEY_EMERGENCY, settings.emergencyBypassEnabled)
            .putLong(KEY_EMERGENCY_WINDOW_MS, settings.emergencyWindowMs)
            .putString(KEY_CALL_BEHAVIOR, settings.callBehavior.name)
            .putBoolean(KEY_NOTIFICATIONS_ENABLED, settings.notificationsEnabled)
            .apply()
    }

    /**
     * Renaming a key makes previously saved values read back as defaults.
     */
    companion object {
        private const val KEY_PROTECTION = "settings_protection_enabled"
        private const val KEY_SMS_ENABLED = "settings_sms_enabled"
        private const val KEY_SMS_MESSAGE = "settings_sms_message"
        private const val KEY_EMERGENCY = "settings_emergency_enabled"
        private const val KEY_EMERGENCY_WINDOW_MS = "settings_emergency_window_ms"
        private const val KEY_CALL_BEHAVIOR = "settings_call_behavior"
        private const val KEY_NOTIFICATIONS_ENABLED = "settings_notifications_enabled"
    }
}
