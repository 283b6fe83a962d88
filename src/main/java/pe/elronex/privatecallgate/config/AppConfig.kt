/*
 * Compile-time constants shared across the app: remote endpoints, trial length, the free-tier SMS
 * cap, default setting values and the SharedPreferences file name.
 */
package pe.elronex.privatecallgate.config

object AppConfig {
    const val TAG = "PrivateCallGate"
    
    // URLs para actualizacion y compra
    const val LATEST_VERSION_URL = "https://vendor.example/private-call-gate/apk/latest.json"
    const val PRO_PURCHASE_URL = "https://vendor.example/private-call-gate/"
    // Pagina para descargar el APK.
    const val APK_DOWNLOAD_PAGE = "https://vendor.example/private-call-gate/#descargar"

    // Ping de check-in.
    const val CHECKIN_URL = "https://vendor.example/api/app/ping"
    
    // Configuracion de Suscripcion
    const val TRIAL_DAYS = 14L
    const val FREE_DAILY_SMS_LIMIT = 5
    
    // Valores por defecto
    const val DEFAULT_SMS_MESSAGE = "Hola. Mensaje automatico: no tengo este numero guardado. Responde indicando quien eres. Si es emergencia, vuelve a llamarme."
    /**
     * Two minutes; the default emergency window both in AppSettings and when PreferencesRepository
     * finds no stored value.
     */
    const val DEFAULT_EMERGENCY_WINDOW_MS = 120_000L
    
    // Almacenamiento
    const val PREFS_NAME = "private_call_gate"
}
