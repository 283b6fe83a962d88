/*
 * Composable shell that keeps only the selected tab as its own state and draws a scaffold with a
 * title bar, a bottom navigation bar and a body showing one screen. All app data and callbacks
 * come in as parameters and are passed straight on to the screen composables. The home tab also
 * gets an update card when an update is present, and a shortcut to settings for any entitlement
 * other than PRO. The tab extension helpers supply each tab's icon and label.
 */
package pe.elronex.privatecallgate

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.elronex.privatecallgate.data.AppSettings
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.data.StatisticsSnapshot
import pe.elronex.privatecallgate.ui.about.AboutScreen
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.home.HomeScreen
import pe.elronex.privatecallgate.ui.privacy.PrivacyScreen
import pe.elronex.privatecallgate.ui.settings.SettingsScreen
import pe.elronex.privatecallgate.ui.statistics.StatisticsScreen
import pe.elronex.privatecallgate.update.AppCheckIn

/**
 * Holds no app state of its own beyond tab selection. onNotificationAction goes to both HomeScreen
 * and SettingsScreen. testInput, quickPause and onQuickPauseChange reach only SettingsScreen.
 * onTestDestination and the watcher and call-role actions reach only HomeScreen.
 */
@Composable
private fun PrivateCallGateApp(
    watcher: Boolean,
    callScreening: Boolean,
    notifications: Boolean,
    entitlement: Entitlement,
    testInput: String,
    onTestDestination: (String) -> Boolean,
    settings: AppSettings,
    stats: StatisticsSnapshot,
    onWatcherAction: () -> Unit,
    onCallRoleAction: () -> Unit,
    onNotificationAction: () -> Unit,
    onSettingsChange: (AppSettings) -> Unit,
    quickPause: Boolean,
    onQuickPauseChange: (Boolean) -> Unit,
    update: AppCheckIn.AvailableUpdate?,
    onOpenUpdate: (String) -> Unit,
) {
    // Starts on HOME. A plain remember keeps the choice across recompositions, but not when the
    // activity is recreated, so the app then reopens on HOME.
    var selectedTab by remember { mutableStateOf(Tab.HOME) }
    val background = MaterialTheme.colorScheme.background
    Scaffold(topBar = {
        Text(stringResource(R.string.app_name), Modifier.padding(20.dp), style = MaterialTheme.typography.titleLarge)
    }, bottomBar = {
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
    }, containerColor = background) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(16.dp))
            // Both conditions must hold. On other tabs, or when update is null, neither the card
            // nor its trailing spacer is drawn.
            if (selectedTab == Tab.HOME && update != null) {
                GateCard(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.update_available, update.version), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                        // Only the URL is handed up; opening it is left to the caller's
                        // onOpenUpdate.
                        TextButton(onClick = { onOpenUpdate(update.url) }) { Text(stringResource(R.string.update_action)) }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            // Shown for every entitlement except PRO. It only switches the local tab to SETTINGS
            // and calls no callback.
            if (selectedTab == Tab.HOME && entitlement != Entitlement.PRO) {
                TextButton(onClick = { selectedTab = Tab.SETTINGS }) { Text(stringResource(R.string.backup_init_title)) }
            }
            // The when has no else branch, so a new Tab entry fails to compile until it gets a
            // branch here, in icon() and in label().
            when (selectedTab) {
                Tab.HOME -> HomeScreen(watcher, callScreening, notifications, entitlement,
                    settings, stats, onTestDestination, onWatcherAction, onCallRoleAction,
                    onNotificationAction)
                Tab.STATISTICS -> StatisticsScreen(stats)
                Tab.SETTINGS -> SettingsScreen(entitlement, settings, testInput, onSettingsChange,
                    onNotificationAction, quickPause, onQuickPauseChange)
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
 * about_title instead of a tab_ string, and the fully qualified R is the same class as the
 * imported one.
 */
@Composable
private fun label(tab: Tab): String {
    val id = when (tab) {
        Tab.HOME -> pe.elronex.privatecallgate.R.string.tab_home
        Tab.STATISTICS -> pe.elronex.privatecallgate.R.string.tab_statistics
        Tab.SETTINGS -> pe.elronex.privatecallgate.R.string.tab_settings
        Tab.PRIVACY -> pe.elronex.privatecallgate.R.string.tab_privacy
        Tab.ABOUT -> pe.elronex.privatecallgate.R.string.about_title
    }
    return stringResource(id)
}
