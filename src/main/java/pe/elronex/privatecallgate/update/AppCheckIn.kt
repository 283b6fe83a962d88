package pe.elronex.privatecallgate.update

import android.content.Context
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import pe.elronex.privatecallgate.BuildConfig
import pe.elronex.privatecallgate.config.AppConfig
import pe.elronex.privatecallgate.data.StatisticsRepository

class AppCheckIn(context: Context) {

    data class AvailableUpdate(
        val version: String,
        val url: String
    )

    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isEnabled(): Boolean =
        prefs.getBoolean(KEY_ENABLED, true)

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
        if (!enabled) {
            // Desactivar también borra el identificador local anónimo y la
            // marca del último check-in.
            prefs.edit()
                .remove(KEY_ANON_ID)
                .remove(KEY_LAST_CHECK_AT)
                .apply()
        }
    }

    /**
     * Versión más reciente conocida por el último check-in, solo si es una
     * actualización REALMENTE más nueva que la instalada.
     * Si el check-in está apagado siempre es null.
     */
    fun availableUpdate(): AvailableUpdate? {
        val latestVersion = prefs.getString(KEY_LATEST_VERSION, null)
            ?: return null
        if (!isEnabled() || !isNewer(latestVersion, BuildConfig.VERSION_NAME)) return null
        return AvailableUpdate(
            version = latestVersion,
            url = prefs.getString(KEY_LATEST_URL, null)
                ?: AppConfig.APK_DOWNLOAD_PAGE
        )
    }

    /**
     * Punto de entrada seguro para llamar desde cualquier hilo. Lanza un
     * check-in en segundo plano sin bloquear ni propagar excepciones de red.
     * Se omite si esta versión ya se reportó hace menos de MIN_INTERVAL_MS.
     */
    fun maybeRunAsync(isPro: () -> Boolean) {
        if (!isEnabled()) return
        val now = System.currentTimeMillis()
        val lastAt = prefs.getLong(KEY_LAST_CHECK_AT, 0L)
        val sameVersion = prefs.getString(KEY_LAST_REPORTED_VERSION, null) == BuildConfig.VERSION_NAME
        if (sameVersion && (now - lastAt) in 0 until MIN_INTERVAL_MS) return
        if (!running.compareAndSet(false, true)) return
        Thread({
            try {
                run(isPro())
                prefs.edit()
                    .putLong(KEY_LAST_CHECK_AT, System.currentTimeMillis())
                    .putString(KEY_LAST_REPORTED_VERSION, BuildConfig.VERSION_NAME)
                    .apply()
            } catch (e: Exception) {
                Log.i(AppConfig.TAG, "CHECKIN=FAILED " + e.javaClass.simpleName)
            } finally {
                running.set(false)
            }
        }, "pcg-checkin").start()
    }

    /**
     * Corre en un hilo de fondo. Lanza excepciones al llamador, que es quien
     * las captura y las traduce a un log genérico.
     */
    private fun run(isPro: Boolean) {
        // 1) Versión más reciente (solo informativo).
        val latestVersion = JSONObject(httpGet(AppConfig.LATEST_VERSION_URL)).optString("version").takeIf { it.isNotBlank() }
        if (latestVersion != null) {
            prefs.edit()
                .putString(KEY_LATEST_VERSION, latestVersion)
                .putString(KEY_LATEST_URL, AppConfig.APK_DOWNLOAD_PAGE)
                .apply()
        }

        // 2) Ping anónimo con métricas agregadas locales (StatisticsRepository).
        val snapshot = StatisticsRepository(appContext).snapshot()
        val pingBody = JSONObject().apply {
            put("", anonymousId())
            put("version", BuildConfig.VERSION_NAME)
            put("", isPro)
            put("callsBlocked", snapshot.totalUnknownCallsBlocked)
            put("callsSilenced", snapshot.totalUnknownCallsSilenced)
            put("smsSent", snapshot.totalSmsSent)
            put("secondCallsAllowed", snapshot.totalEmergencyBypasses)
        }.toString()
        httpPostJson(AppConfig.CHECKIN_URL, pingBody)
        Log.i(AppConfig.TAG, "CHECKIN=OK latest=$latestVersion")
    }

    /** UUID aleatorio generado localmente en el primer uso; nunca IMEI/ANDROID_ID. */
    private fun anonymousId(): String {
        val existing = prefs.getString(KEY_ANON_ID, null)
        if (existing != null) return existing
        val created = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_ANON_ID, created).apply()
        return created
    }

    private fun httpGet(url: String): String {
        val connection = open(url)
        try {
            connection.requestMethod = "GET"
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("HTTP ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader().use { it.readText().take(MAX_RESPONSE_CHARS) }
        } finally {
            connection.disconnect()
        }
    }

    private fun httpPostJson(url: String, json: String) {
        val connection = open(url)
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
            // Solo se fuerza el envío; el código de respuesta no se evalúa.
            connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    private fun open(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            useCaches = false
            setRequestProperty("User-Agent", "PrivateCallGate/${BuildConfig.VERSION_NAME}")
        }

    companion object {
        const val PREFS_NAME = "checkin"

        private const val KEY_ENABLED = "checkin_enabled"
        private const val KEY_ANON_ID = "checkin_anon_id"
        private const val KEY_LAST_CHECK_AT = "checkin_last_at"
        private const val KEY_LAST_REPORTED_VERSION = "checkin_last_reported_version"
        private const val KEY_LATEST_VERSION = "checkin_latest_version"
        private const val KEY_LATEST_URL = "checkin_latest_url"

        private const val MIN_INTERVAL_MS = 20L * 60L * 60L * 1000L
        private const val TIMEOUT_MS = 10_000
        private const val MAX_RESPONSE_CHARS = 4096

        private val running = AtomicBoolean(false)

        /** Comparación numérica parte a parte; las partes no numéricas cuentan como 0. */
        fun isNewer(candidate: String, current: String): Boolean {
            val candidateParts = candidate.split('.').map { it.toIntOrNull() ?: 0 }
            val currentParts = current.split('.').map { it.toIntOrNull() ?: 0 }
            val max = maxOf(candidateParts.size, currentParts.size)
            for (i in 0 until max) {
                val a = candidateParts.getOrElse(i) { 0 }
                val b = currentParts.getOrElse(i) { 0 }
                if (a != b) return a > b
            }
            return false
        }
    }
}
