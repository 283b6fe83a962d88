/*
 * The README's start: Robolectric plays the phone. It grants what a user would (the call-screening
 * role, SEND_SMS, POST_NOTIFICATIONS), builds MainActivity (create, start, resume), hands the real
 * GateCallScreeningService an incoming call from each number in -Dcalls and prints what it did,
 * then saves a PNG of each of the five tabs to target/screens/. Not part of the test run.
 */
package pe.elronex.privatecallgate

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pe.elronex.privatecallgate.data.StatisticsRepository
import pe.elronex.privatecallgate.update.AppCheckIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = CallHarness.app
        CallHarness.grantAll()
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().visible().get()
        CallHarness.awaitCheckIn()
        println("Update offered by the check-in: ${AppCheckIn(app).availableUpdate()?.version ?: "none"}")

        System.getProperty("calls").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { number ->
            println(screen(app, number))
            CallHarness.awaitCheckIn()
        }

        val screens = File("target/screens").apply { mkdirs() }
        listOf("Home", "Statistics", "Settings", "Privacy", "About").forEach { tab ->
            compose.onNodeWithText(tab, useUnmergedTree = true).performClick()
            compose.waitForIdle()
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(screens, "${tab.lowercase()}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screens saved to ${screens.absolutePath}")
    }

    private fun screen(app: Application, number: String): String {
        val (outcome, sms) = CallHarness.screen(number)
        val sent = sms?.let { "SMS to ${it.destinationAddress}: ${it.text}" } ?: "no SMS"
        val stats = StatisticsRepository(app).snapshot()
        return "Call from $number: $outcome; $sent; totals blocked=${stats.totalUnknownCallsBlocked} " +
            "silenced=${stats.totalUnknownCallsSilenced} smsSent=${stats.totalSmsSent} " +
            "smsSuppressed=${stats.totalSmsSuppressedByQuota} emergencies=${stats.totalEmergencyBypasses}"
    }
}
