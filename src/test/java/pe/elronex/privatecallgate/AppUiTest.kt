/*
 * Drives the real MainActivity under Robolectric and checks the tabs end to end. Calls screened
 * through CallHarness raise the counters on Home and Statistics, and the mode picked in Settings
 * decides how the next call is answered. The enable and Allow buttons request the role and each
 * permission, and a typed licence code is refused. State is arranged before launch through
 * CallHarness and the preferences, and results are read back from Robolectric shadows.
 */
package pe.elronex.privatecallgate

import android.Manifest
import android.app.role.RoleManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pe.elronex.privatecallgate.CallHarness.app
import pe.elronex.privatecallgate.CallHarness.call
import pe.elronex.privatecallgate.data.AppSettings
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.data.EntitlementRepository
import pe.elronex.privatecallgate.data.PreferencesRepository
import pe.elronex.privatecallgate.ui.statistics.formatHistoryDate

/**
 * The fixed screen size qualifier gives every test the same layout, so finding and scrolling to
 * nodes behaves the same in each run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppUiTest {
    /**
     * The empty rule composes nothing itself; it works on the composition of the activity each
     * test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Takes the activity through create, start, resume and visible, so its content is composed
     * before any node is queried.
     */
    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).create().start().resume().visible().get()

    /**
     * Scrolls the node into view first, because the tabs are scroll columns and lower nodes may be
     * off screen. Waiting for idle lets the save and recomposition a click causes finish before
     * the next step.
     */
    private fun click(text: String) {
        compose.onNodeWithText(text, useUnmergedTree = true).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /**
     * Unlike click, this does not scroll before clicking.
     */
    private fun tab(text: String) {
        compose.onNodeWithText(text, useUnmergedTree = true).performClick()
        compose.waitForIdle()
    }

    /**
     * Substring matching means only part of a node's text has to agree, so "Blocked: 2" matches a
     * longer label.
     */
    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()

    @Test
    fun tabsSwitchAndHomeAndStatisticsShowTheScreenedCalls() {
        // Runs before launch, so the first composition already sees the role held and shows the
        // active status.
        CallHarness.grantAll()
        launch()
        shows("Protection active")
        call("+51987654321")
        call("+51911111111")
        compose.waitForIdle()
        shows("Blocked: 2")
        tab("Statistics")
        shows("Calls blocked: 2")
        shows("SMS replies sent: 2")
        // Builds the expected date with the same formatter the screen uses, so the check does not
        // depend on the date format.
        shows(formatHistoryDate(LocalDate.now().toString()))
        tab("Privacy")
        shows("SHA-256")
        tab("About")
        shows("Version 1.3.1")
        tab("Settings")
        shows("Pro licence")
    }

    @Test
    fun allowAndEnableButtonsAskForPermissionsAndTheRole() {
        val activity = launch()
        click("Enable screening")
        // With no screening role available, the button only shows a toast. After the role is made
        // available, the same button starts the role request, checked through its role name extra.
        assertEquals("Call screening is not available on this device", ShadowToast.getTextOfLatestToast())
        shadowOf(app.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
        click("Enable screening")
        assertEquals(RoleManager.ROLE_CALL_SCREENING, shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("android.intent.extra.ROLE_NAME"))
        // Index 0 is the SMS row and index 1 the notifications row, the order in which HomeScreen
        // draws them.
        compose.onAllNodesWithText("Allow")[0].performClick()
        assertArrayEquals(arrayOf(Manifest.permission.SEND_SMS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        compose.onAllNodesWithText("Allow")[1].performClick()
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun modeChosenInSettingsDecidesTheNextCall() {
        CallHarness.grantAll()
        // The expired trial makes the app FREE, so the message editor is hidden, and the stored
        // "Custom" text has to survive the saves made by the mode clicks.
        CallHarness.expireTrial()
        PreferencesRepository(app).saveSettings(AppSettings(smsMessage = "Custom"))
        launch()
        tab("Settings")
        click("Silence")
        // Silence sends no SMS, so the text is null; for reject only the outcome is checked.
        assertEquals("silenced" to null, call("+51987654321"))
        click("Reject")
        assertEquals("rejected", call("+51922222222").first)
        // FREE shows the fixed message; saving a change keeps the one the user stored.
        assertEquals("Custom", PreferencesRepository(app).getSettings().smsMessage)
    }

    @Test
    fun typedLicenceCodesAreRefused() {
        launch()
        tab("Settings")
        // Activate starts disabled while the code field is empty.
        compose.onNodeWithText("Activate").performScrollTo().assertIsNotEnabled()
        compose.onNodeWithText("Licence code").performScrollTo().performTextInput("eyJhIjoxfQ.c2lnbmF0dXJl")
        click("Activate")
        assertEquals("Invalid licence code", ShadowToast.getTextOfLatestToast())
        // No trial was stored before this test, and the refused code leaves the entitlement at
        // TRIAL.
        assertEquals(Entitlement.TRIAL, EntitlementRepository(app).entitlement)
    }
}
