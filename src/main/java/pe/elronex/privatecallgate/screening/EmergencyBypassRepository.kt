package pe.elronex.privatecallgate.screening

import android.content.Context
import android.content.SharedPreferences
import pe.elronex.privatecallgate.config.AppConfig

class EmergencyBypassRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)

    fun getPreviousRejectedAt(numberHash: String): Long = prefs.getLong(key(numberHash), 0L)
    fun saveRejectedAt(numberHash: String, timestampMs: Long) = prefs.edit().putLong(key(numberHash), timestampMs).apply()
    fun consume(numberHash: String) = prefs.edit().remove(key(numberHash)).apply()
    private fun key(numberHash: String) = "emergency_$numberHash"
}
