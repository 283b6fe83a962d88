package pe.elronex.privatecallgate.licensing

import android.content.Context
import java.util.UUID
import pe.elronex.privatecallgate.R

class LicenseRepository(context: Context) {
    private val applicationId = context.packageName
    private val prefs = context.getSharedPreferences("licenses", Context.MODE_PRIVATE)
    private val verifier by lazy {
        LicenseVerifier(context.resources.openRawResource(R.raw.license_public_key).bufferedReader().use { it.readText() })
    }

    companion object {
        private val lock = Any()
    }

    fun requestCode(): String = "$applicationId|${installationId()}"

    val isPro: Boolean
        get() {
            val token = prefs.getString("token", null) ?: return false
            return verifier.isValid(token, applicationId, installationId())
        }

    fun activate(token: String): ActivationResult = if (!verifier.isValid(token, applicationId, installationId())) ActivationResult.INVALID
        else if (prefs.edit().putString("token", token.filterNot { it.isWhitespace() }).commit()) ActivationResult.ACTIVATED else ActivationResult.STORAGE_ERROR

    // Generates and persists a per-install ID on first use.
    private fun installationId(): String = synchronized(lock) {
        prefs.getString("installation_id", null) ?: UUID.randomUUID().toString().also {
            check(prefs.edit().putString("installation_id", it).commit()) { "Cannot save installation ID" }
        }
    }
}
