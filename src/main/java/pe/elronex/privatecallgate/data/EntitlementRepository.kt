/*
 * Works out the current entitlement from the license store and from trial timestamps kept in the
 * shared preferences file. The first read with no stored timestamps starts the trial, so the trial
 * starts when entitlement is first read. Later reads hand the stored end time to
 * EntitlementPolicy.
 */
package pe.elronex.privatecallgate.data

import android.content.Context
import android.content.SharedPreferences
import pe.elronex.privatecallgate.config.AppConfig
import pe.elronex.privatecallgate.licensing.LicenseRepository
import pe.elronex.privatecallgate.util.ClockProvider
import pe.elronex.privatecallgate.util.SystemClockProvider

class EntitlementRepository(
    context: Context,
    private val clock: ClockProvider = SystemClockProvider
) {
    private val licenses = LicenseRepository(context)
    private val prefs: SharedPreferences = context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)

    val entitlement: Entitlement
        get() {
            val now = clock.currentTimeMillis()
            val firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0L)
            val trialEnds = prefs.getLong(KEY_TRIAL_ENDS, 0L)
            val proUnlocked = licenses.isPro
            
            // Checked before trial setup, so a PRO result never writes trial timestamps.
            if (proUnlocked) return Entitlement.PRO
            
            // Either key still at 0 starts a fresh trial and writes both; with TRIAL_DAYS 14 the
            // end is now + 1,209,600,000 ms.
            if (firstLaunch == 0L || trialEnds == 0L) {
                val trialEnd = now + (AppConfig.TRIAL_DAYS * 24 * 60 * 60 * 1000L)
                prefs.edit()
                    .putLong(KEY_FIRST_LAUNCH, now)
                    .putLong(KEY_TRIAL_ENDS, trialEnd)
                    .apply()
                return Entitlement.TRIAL
            }
            
            // proUnlocked is false here, so the policy picks only between TRIAL and FREE.
            return EntitlementPolicy.resolve(now, trialEnds, proUnlocked)
        }

    /**
     * Stays 0 until entitlement has been read once.
     */
    val trialEndsAt: Long
        get() = prefs.getLong(KEY_TRIAL_ENDS, 0L)

    companion object {
        private const val KEY_FIRST_LAUNCH = "entitlement_first_launch_at"
        private const val KEY_TRIAL_ENDS = "entitlement_trial_ends_at"
    }
}
