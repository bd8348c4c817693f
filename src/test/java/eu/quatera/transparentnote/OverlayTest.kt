/*
 * Starts OverlayService through Robolectric and checks the overlay it shows: the text from the
 * content extra, its replacement on a second start, its removal on click, and a clickable overlay
 * after a start with no intent.
 */
package eu.quatera.transparentnote

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverlayTest {
    // The overlay's window is found among the app's compose roots
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private fun start(content: String) = Intent().putExtra("content", content)

    @Test
    fun overlayShowsTextSwapsItAndClearsIt() {
        // Runs onCreate, then onStartCommand with start id 1, as the system would.
        val controller = Robolectric.buildService(OverlayService::class.java, start("Buy milk")).create().startCommand(0, 1)
        composeRule.onNode(hasText("Buy milk") and !hasClickAction()).assertExists()
        controller.get().onStartCommand(start("Call home"), 0, 2)
        composeRule.onNodeWithText("Buy milk").assertDoesNotExist()
        composeRule.onNode(hasText("Call home") and hasClickAction()).performClick()
        composeRule.onNodeWithText("Call home").assertDoesNotExist()
    }

    @Test
    fun stickyRestartWithNoIntentKeepsTheOverlay() {
        val service = Robolectric.buildService(OverlayService::class.java).create().get()
        // A null intent is what a restarted sticky service receives.
        service.onStartCommand(null, 0, 1)
        composeRule.onNode(hasClickAction()).assertExists()
    }
}
