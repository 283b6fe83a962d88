/*
 * Hosts the app's single Compose screen and copies system and stored state into Compose-observable
 * properties that the UI reads. refreshState is the one place those properties are reloaded. It
 * runs at creation, on every resume, after each user action handled here, and whenever either of
 * two SharedPreferences files changes while the activity is started. Callbacks passed to
 * PrivateCallGateApp write through a repository or ask for a role or permission, then reload state
 * so the next recomposition shows the result. The lateinit repositories must exist before the
 * first refreshState call.
 */
package pe.elronex.privatecallgate

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.elronex.privatecallgate.config.AppConfig
import pe.elronex.privatecallgate.data.AppSettings
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.data.EntitlementRepository
import pe.elronex.privatecallgate.data.PreferencesRepository
import pe.elronex.privatecallgate.data.StatisticsRepository
import pe.elronex.privatecallgate.data.StatisticsSnapshot
import pe.elronex.privatecallgate.licensing.ActivationResult
import pe.elronex.privatecallgate.licensing.LicenseRepository
import pe.elronex.privatecallgate.ui.about.AboutScreen
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.home.HomeScreen
import pe.elronex.privatecallgate.ui.privacy.PrivacyScreen
import pe.elronex.privatecallgate.ui.settings.SettingsScreen
import pe.elronex.privatecallgate.ui.statistics.StatisticsScreen
import pe.elronex.privatecallgate.ui.theme.PrivateCallGateTheme
import pe.elronex.privatecallgate.update.AppCheckIn

class MainActivity : ComponentActivity() {
    private lateinit var entitlementRepository: EntitlementRepository
    private lateinit var licenseRepository: LicenseRepository
    private lateinit var preferencesRepository: PreferencesRepository
    private lateinit var statisticsRepository: StatisticsRepository
    private lateinit var appCheckIn: AppCheckIn

    /**
     * Each property is backed by mutableStateOf, so assigning it in refreshState makes the
     * setContent composition recompose. The initial values are replaced by the refreshState call
     * before setContent, so they are never rendered.
     */
    private var roleActive by mutableStateOf(false)
    private var smsPermissionGranted by mutableStateOf(false)
    private var notificationPermissionGranted by mutableStateOf(false)
    private var entitlement by mutableStateOf(Entitlement.TRIAL)
    private var settings by mutableStateOf(AppSettings())
    private var statistics by mutableStateOf(emptyStatistics())
    private var updatesEnabled by mutableStateOf(true)
    private var availableUpdate by mutableStateOf<AppCheckIn.AvailableUpdate?>(null)

    /**
     * Kept in a field rather than built inline because SharedPreferences holds listeners weakly,
     * and onStop must pass the same instance to unregister it. Any key change in either file
     * triggers a full reload, not just the changed value.
     */
    private val storedDataListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        refreshState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All five repositories are created before refreshState at the end of this block, because
        // it reads every one of them; calling it earlier would throw
        // UninitializedPropertyAccessException.
        preferencesRepository = PreferencesRepository(this)
        entitlementRepository = EntitlementRepository(this)
        licenseRepository = LicenseRepository(this)
        statisticsRepository = StatisticsRepository(this)
        appCheckIn = AppCheckIn(this)

        refreshState()

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
            navigationBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
        )
        setContent {
            PrivateCallGateTheme {
                PrivateCallGateApp(
                    roleActive = roleActive,
                    smsPermissionGranted = smsPermissionGranted,
                    notificationPermissionGranted = notificationPermissionGranted,
                    entitlement = entitlement,
                    requestCode = licenseRepository.requestCode(),
                    onActivateLicense = ::activateLicense,
                    settings = effectiveSettings(),
                    statistics = statistics,
                    onEnableScreening = ::requestCallScreeningRole,
                    onEnableSmsReply = ::requestSmsPermission,
                    onEnableNotifications = ::requestNotificationPermission,
                    onSettingsChanged = ::saveSettings,
                    updatesEnabled = updatesEnabled,
                    onUpdatesEnabledChanged = ::changeUpdatesEnabled,
                    availableUpdate = availableUpdate,
                    onOpenUpdate = ::openUpdate,
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so stored changes trigger refreshes only while
        // the activity is started; changes made while stopped are picked up by the refreshState in
        // onResume.
        getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(storedDataListener)
        getSharedPreferences(AppCheckIn.PREFS_NAME, Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(storedDataListener)
    }

    override fun onResume() {
        super.onResume()
        refreshState()
        // isPro is a lambda, so the entitlement is read whenever AppCheckIn invokes it rather than
        // captured at resume time.
        appCheckIn.maybeRunAsync(isPro = { entitlementRepository.entitlement == Entitlement.PRO })
    }

    override fun onStop() {
        getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(storedDataListener)
        getSharedPreferences(AppCheckIn.PREFS_NAME, Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(storedDataListener)
        super.onStop()
    }

    private fun changeUpdatesEnabled(enabled: Boolean) {
        // Enabling runs the check-in at once instead of waiting for the next resume; disabling
        // only stores the flag and reloads state.
        appCheckIn.setEnabled(enabled)
        refreshState()
        if (enabled) {
            appCheckIn.maybeRunAsync(isPro = { entitlementRepository.entitlement == Entitlement.PRO })
        }
    }

    private fun openUpdate(url: String) {
        // runCatching turns a failed launch, such as no app handling the URL, into a toast that
        // shows the URL instead of a crash.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure {
            Toast.makeText(this, getString(R.string.pro_browser_unavailable, url), Toast.LENGTH_LONG).show()
        }
    }

    private fun refreshState() {
        roleActive = isCallScreeningRoleHeld()
        smsPermissionGranted = checkSelfPermission(Manifest.permission.SEND_SMS) ==
            PackageManager.PERMISSION_GRANTED
        // Before Android 13 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so it
        // counts as granted.
        notificationPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        entitlement = entitlementRepository.entitlement
        settings = preferencesRepository.getSettings()
        statistics = statisticsRepository.snapshot()
        updatesEnabled = appCheckIn.isEnabled()
        availableUpdate = appCheckIn.availableUpdate()
    }

    // The free tier always uses the fixed reply text and delay.
    private fun effectiveSettings(): AppSettings {
        // For example, under FREE a saved custom message and a delay of 30000 ms reach the UI as
        // FREE_AUTO_REPLY and 120000 ms (2 × 60 000). Only the copy changes; stored settings stay
        // intact. Any other entitlement gets the saved settings unchanged.
        return if (entitlement == Entitlement.FREE) {
            settings.copy(
                smsMessage = FREE_AUTO_REPLY,
                emergencyWindowMs = 2 * 60_000L,
            )
        } else {
            settings
        }
    }

    private fun saveSettings(newSettings: AppSettings) {
        // Under FREE the UI edits the effective copy, so the stored message and window are kept.
        preferencesRepository.saveSettings(if (entitlement == Entitlement.FREE) newSettings.copy(smsMessage = settings.smsMessage, emergencyWindowMs = settings.emergencyWindowMs) else newSettings)
        refreshState()
    }

    private fun activateLicense(token: String): Boolean {
        val result = licenseRepository.activate(token)
        // The when is exhaustive over the three results, so a new ActivationResult needs a message
        // here. The Boolean returned to the UI is true only for ACTIVATED.
        val message = when (result) {
            ActivationResult.ACTIVATED -> R.string.pro_activation_success
            ActivationResult.INVALID -> R.string.pro_activation_invalid
            ActivationResult.STORAGE_ERROR -> R.string.pro_activation_storage_error
        }
        Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show()
        refreshState()
        return result == ActivationResult.ACTIVATED
    }

    private fun requestCallScreeningRole() {
        val roleManager = getSystemService(RoleManager::class.java)
        // There are three outcomes: if the role is unavailable, a toast is shown; if it is already
        // held, state is only reloaded; otherwise the system request dialog opens. When that
        // dialog closes, onResume reloads state, so roleActive reflects the user's choice.
        if (!roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
            Toast.makeText(this, getString(R.string.toast_screening_unavailable), Toast.LENGTH_LONG).show()
            return
        }
        if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
            refreshState()
            return
        }
        startActivityForResult(
            roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING),
            REQUEST_ROLE_CALL_SCREENING,
        )
    }

    private fun requestSmsPermission() {
        // Relies on the cached value from the last refreshState, not a fresh permission check.
        if (smsPermissionGranted) {
            Toast.makeText(this, getString(R.string.toast_sms_granted), Toast.LENGTH_SHORT).show()
            return
        }
        requestPermissions(
            arrayOf(Manifest.permission.SEND_SMS),
            REQUEST_SEND_SMS,
        )
    }

    private fun requestNotificationPermission() {
        // Mirrors the rule in refreshState: on older SDKs, or when already granted, a toast is
        // shown instead of a request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || notificationPermissionGranted) {
            Toast.makeText(this, getString(R.string.toast_notifications_ok), Toast.LENGTH_SHORT).show()
            return
        }
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_POST_NOTIFICATIONS)
    }

    private fun isCallScreeningRoleHeld(): Boolean {
        // isRoleHeld is consulted only when the role is available, so devices without call
        // screening report false.
        val roleManager = getSystemService(RoleManager::class.java)
        return roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) &&
            roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
    }

    companion object {
        private const val FREE_AUTO_REPLY = "Hola. Mensaje automatico: no tengo este numero guardado. Responde indicando quien eres. Si es emergencia, vuelve a llamarme."
        /**
         * The request codes are distinct so each role or permission result can be told apart.
         */
        private const val REQUEST_ROLE_CALL_SCREENING = 1001
        private const val REQUEST_SEND_SMS = 2001
        private const val REQUEST_POST_NOTIFICATIONS = 2002

        /**
         * Zero counts and an empty list serve only as the initial property value before the first
         * refreshState.
         */
        private fun emptyStatistics(): StatisticsSnapshot =
            StatisticsSnapshot(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, emptyList())
    }
}

/**
 * Holds no app state of its own beyond tab selection. onEnableNotifications goes to both HomeScreen
 * and SettingsScreen. requestCode, onActivateLicense, updatesEnabled and onUpdatesEnabledChanged reach
 * only SettingsScreen, for its Pro licence card. The role and SMS permission actions reach only
 * HomeScreen.
 */
@Composable
private fun PrivateCallGateApp(
    roleActive: Boolean,
    smsPermissionGranted: Boolean,
    notificationPermissionGranted: Boolean,
    entitlement: Entitlement,
    requestCode: String,
    onActivateLicense: (String) -> Boolean,
    settings: AppSettings,
    statistics: StatisticsSnapshot,
    onEnableScreening: () -> Unit,
    onEnableSmsReply: () -> Unit,
    onEnableNotifications: () -> Unit,
    onSettingsChanged: (AppSettings) -> Unit,
    updatesEnabled: Boolean,
    onUpdatesEnabledChanged: (Boolean) -> Unit,
    availableUpdate: AppCheckIn.AvailableUpdate?,
    onOpenUpdate: (String) -> Unit,
) {
    // Starts on HOME. A plain remember keeps the choice across recompositions, but not when the
    // activity is recreated, so the app then reopens on HOME.
    var selectedTab by remember { mutableStateOf(Tab.HOME) }
    Scaffold(topBar = ComposableSingletonsMainActivityKt.topBarContent, bottomBar = {
        NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
            // Items follow Tab.entries declaration order, so reordering the enum reorders the bar.
            // A click only updates selectedTab, and the body below then recomposes.
            Tab.entries.forEach { tab ->
                NavigationBarItem(selected = selectedTab == tab, onClick = { selectedTab = tab },
                    icon = { Icon(painterResource(tab.icon()), contentDescription = null) },
                    label = { Text(label(tab), maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = MaterialTheme.colorScheme.primary,
                        selectedTextColor = MaterialTheme.colorScheme.onSurface,
                        indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                        unselectedIconColor = MaterialTheme.colorScheme.secondary,
                        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ))
            }
        }
    }, containerColor = MaterialTheme.colorScheme.background) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(16.dp))
            // Both conditions must hold. On other tabs, or when availableUpdate is null, neither the card
            // nor its trailing spacer is drawn.
            if (selectedTab == Tab.HOME && availableUpdate != null) {
                GateCard(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.update_available, availableUpdate.version), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                        // Only the URL is handed up; opening it is left to the caller's
                        // onOpenUpdate.
                        TextButton(onClick = { onOpenUpdate(availableUpdate.url) }, content = ComposableSingletonsMainActivityKt.updateDownloadContent)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            // Shown for every entitlement except PRO. It only switches the local tab to SETTINGS
            // and calls no callback.
            if (selectedTab == Tab.HOME && entitlement != Entitlement.PRO) {
                TextButton(onClick = { selectedTab = Tab.SETTINGS }, content = ComposableSingletonsMainActivityKt.proHomeActionContent)
            }
            // The when has no else branch, so a new Tab entry fails to compile until it gets a
            // branch here, in icon() and in label().
            when (selectedTab) {
                Tab.HOME -> HomeScreen(roleActive, smsPermissionGranted, notificationPermissionGranted, entitlement,
                    settings, statistics, onEnableScreening, onEnableSmsReply,
                    onEnableNotifications)
                Tab.STATISTICS -> StatisticsScreen(statistics)
                Tab.SETTINGS -> SettingsScreen(entitlement, settings, requestCode, onSettingsChanged,
                    onEnableNotifications, updatesEnabled, onUpdatesEnabledChanged, onActivateLicense)
                Tab.PRIVACY -> PrivacyScreen()
                Tab.ABOUT -> AboutScreen()
            }
        }
    }
}

/**
 * Returns a drawable resource id for painterResource, one per tab.
 */
private fun Tab.icon(): Int = when (this) {
    Tab.HOME -> R.drawable.ic_nav_home
    Tab.STATISTICS -> R.drawable.ic_nav_statistics
    Tab.SETTINGS -> R.drawable.ic_nav_settings
    Tab.PRIVACY -> R.drawable.ic_nav_privacy
    Tab.ABOUT -> R.drawable.ic_nav_about
}

/**
 * Composable because stringResource resolves against the current configuration. ABOUT reuses
 * about_title instead of a tab_ string.
 */
@Composable
private fun label(tab: Tab): String {
    val id = when (tab) {
        Tab.HOME -> R.string.tab_home
        Tab.STATISTICS -> R.string.tab_statistics
        Tab.SETTINGS -> R.string.tab_settings
        Tab.PRIVACY -> R.string.tab_privacy
        Tab.ABOUT -> R.string.about_title
    }
    return stringResource(id)
}
