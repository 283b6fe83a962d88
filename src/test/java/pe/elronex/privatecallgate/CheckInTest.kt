/*
 * Covers AppCheckIn from three sides. A check-in run on its own thread stores the latest version,
 * which Home then offers as an update card whose Download button opens a web page. A switched-off
 * check-in records no run and offers no update, and isNewer compares version strings part by part.
 * CallHarness.awaitCheckIn must run between starting a check-in and reading its result.
 */
package pe.elronex.privatecallgate

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pe.elronex.privatecallgate.CallHarness.app
import pe.elronex.privatecallgate.update.AppCheckIn

/** Runs against stubs/vendor_server.py offering a version newer than 1.3.1 (the README's test command). */
@RunWith(RobolectricTestRunner::class)
class CheckInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Opens the same preferences file AppCheckIn writes, so a test can seed or inspect its keys
     * directly.
     */
    private val prefs get() = app.getSharedPreferences(AppCheckIn.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun newerVersionOnTheServerShowsTheUpdateCardOnHome() {
        AppCheckIn(app).maybeRunAsync { false }
        CallHarness.awaitCheckIn()
        // The !! fails the test if no update was stored by the check-in.
        val update = AppCheckIn(app).availableUpdate()!!
        assertTrue(AppCheckIn.isNewer(update.version, "1.3.1"))
        // The activity is built only after the check-in result is stored, so Home reads it on its
        // first composition.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        compose.onNodeWithText("Version ${update.version} is available").assertExists()
        compose.onNodeWithText("Download").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://vendor.example/private-call-gate/#descargar", opened.action to opened.dataString)
    }

    @Test
    fun switchedOffCheckInMakesNoRequestAndOffersNoUpdate() {
        // Seeds a known newer version, so a null from availableUpdate shows that switching off
        // hides an update that is already stored.
        prefs.edit().putString("checkin_latest_version", "9.0").commit()
        AppCheckIn(app).setEnabled(false)
        AppCheckIn(app).maybeRunAsync { false }
        // The fixed sleep gives any started thread time to write. checkin_last_at staying at 0
        // then shows that no check-in was recorded.
        Thread.sleep(500)
        assertEquals(0L, prefs.getLong("checkin_last_at", 0L))
        assertNull(AppCheckIn(app).availableUpdate())
    }

    @Test
    fun versionsCompareNumericallyPartByPart() {
        assertTrue(AppCheckIn.isNewer("1.4.0", "1.3.1"))
        assertTrue(AppCheckIn.isNewer("1.10", "1.9"))
        assertTrue(AppCheckIn.isNewer("1.3.1.1", "1.3.1"))
        assertFalse(AppCheckIn.isNewer("1.3.1", "1.3.1"))
        assertFalse(AppCheckIn.isNewer("1.3", "1.3.0"))
        assertFalse(AppCheckIn.isNewer("1.2.9", "1.3.1"))
        assertFalse(AppCheckIn.isNewer("1.3.x", "1.3.1"))
    }
}
