/*
 * Drives the app through MainActivity under Robolectric and Compose test rules, checking both what
 * the screens show and what Room wrote to disk. Before the activity starts, a RuleChain closes the
 * shared database and routes architecture-component work to queryPool and the main looper, so
 * tests can tell when Room's queries are done. Helpers add and open the first note, open the menu
 * and read rows with raw SQL, which keeps assertions independent of the UI's LiveData.
 */
package eu.quatera.transparentnote

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import eu.quatera.transparentnote.database.NotesRepository
import eu.quatera.transparentnote.database.TransparentNoteDatabase
import eu.quatera.transparentnote.viewmodels.NoteViewModel
import eu.quatera.transparentnote.viewmodels.SubscriptionViewModel
import eu.quatera.transparentnote.views.addNote
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

/** Closes the process-wide database, as a restart of the app does; the next getDatabase opens its file anew. */
fun closeDatabase() = TransparentNoteDatabase::class.java.getDeclaredField("instance").run {
    // instance is private, so reflection reaches it; setting it to null makes the next getDatabase
    // build a fresh database instead of returning the closed one.
    isAccessible = true
    (get(null) as TransparentNoteDatabase?)?.close()
    set(null, null)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    /**
     * Not a Rule of its own: the RuleChain wraps it so the activity launches only after before()
     * has run.
     */
    private val composeRule = createAndroidComposeRule<MainActivity>()

    // Room's queries run here, so a test can wait for the notes list to have loaded
    private val queryPool = Executors.newFixedThreadPool(2) as ThreadPoolExecutor

    // Each test's app data folder is new: the database of an earlier test is closed first
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            closeDatabase()
            // Disk work goes to queryPool, whose counters addFirstNote polls, and main-thread
            // posts go to Robolectric's main looper.
            ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
                override fun executeOnDiskIO(runnable: Runnable) = queryPool.execute(runnable)
                override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
                override fun isMainThread() = Looper.getMainLooper().isCurrentThread
            })
        }

        // Restores the default executor so queryPool is not used after the test.
        override fun after() = ArchTaskExecutor.getInstance().setDelegate(null)
    }).around(composeRule)

    /**
     * Matches a clickable node with no text and no content description, which on these screens is
     * the menu button.
     */
    private val menuButton = hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true)
    /**
     * The transparency slider, found by its 0.92 start on a 0 to 1 range; once moved, it no longer
     * matches.
     */
    private val slider = hasProgressBarRangeInfo(ProgressBarRangeInfo(0.92f, 0f..1f))

    /** The stored notes' content, creation and last-modified dates, read straight from the database. */
    private fun storedNotes(): List<Triple<String, Long, Long>> =
        TransparentNoteDatabase.getDatabase(composeRule.activity).openHelper.readableDatabase
            .query("SELECT content, creationDate, lastModifiedDate FROM notes ORDER BY id").use { c ->
                List(c.count) { c.moveToNext(); Triple(c.getString(0), c.getLong(1), c.getLong(2)) }
            }

    /**
     * Polls the semantics tree until a node with the text appears, and fails after waitUntil's
     * default timeout.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        composeRule.waitUntil { composeRule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Adds the first note, once the list has loaded, and waits for its row. */
    private fun addFirstNote() {
        // When no query is running or queued, the first notes load has finished, so Add Note is
        // pressed only after that.
        composeRule.waitUntil { queryPool.activeCount == 0 && queryPool.queue.isEmpty() }
        composeRule.onNodeWithText("Add Note").performClick()
        // New notes start with content beginning with Note, so this waits until the insert and the
        // list reload are done.
        waitForText("Note ", substring = true)
    }

    private fun addAndOpenNote() {
        addFirstNote()
        composeRule.onNodeWithText("Note ", substring = true).performClick()
    }

    private fun chooseFromMenu(item: String) {
        composeRule.onNode(menuButton).performClick()
        composeRule.onNodeWithText(item).performClick()
    }

    @Test
    fun startShowsEmptyList() {
        composeRule.onNodeWithText("Transparent Note").assertExists()
        composeRule.onNode(menuButton).assertExists()
        composeRule.onNodeWithContentDescription("App icon").assertExists()
        composeRule.onNodeWithText("No notes saved yet").assertExists()
        composeRule.onNodeWithText("Add new note by clicking add note button").assertExists()
        composeRule.onNodeWithText("Add Note").assertExists()
        composeRule.onNode(slider).assertExists()
    }

    @Test
    fun addNoteShowsRow() {
        addFirstNote()
        val (content, created, modified) = storedNotes().single()
        assertTrue(content.startsWith("Note "))
        // Both dates start equal; editIsSavedAtOnce checks that an edit moves only the
        // last-modified one.
        assertEquals(created, modified)
        waitForText(content)
        composeRule.onNodeWithContentDescription("More").assertExists()
        composeRule.onNodeWithText("No notes saved yet").assertDoesNotExist()
    }

    @Test
    fun rowOpensNoteAndBackReturns() {
        addAndOpenNote()
        composeRule.onNodeWithText("Note").assertExists()
        composeRule.onNode(hasText(storedNotes().single().first) and hasClickAction()).assertExists()
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.onNodeWithText("Add Note").assertExists()
    }

    @Test
    fun editIsSavedAtOnce() {
        addAndOpenNote()
        // Dates have millisecond resolution, so a 5 ms pause makes the edit's Date() later than
        // the creation date, letting modified > created hold.
        Thread.sleep(5)
        composeRule.onNodeWithText("Note ", substring = true).performTextReplacement("Shopping list")
        // There is no save step: the text change alone reaches the database, written on the IO
        // dispatcher, so the test polls for it.
        composeRule.waitUntil { storedNotes().single().first == "Shopping list" }
        val (_, created, modified) = storedNotes().single()
        assertTrue(modified > created)
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.onNodeWithText("Shopping list").assertExists()
    }

    @Test
    fun deleteRemovesNoteAndReturns() {
        addAndOpenNote()
        // Deleting from the note screen also returns to the list, which then shows its empty
        // state.
        chooseFromMenu("Delete")
        composeRule.waitUntil { storedNotes().isEmpty() }
        composeRule.onNodeWithText("No notes saved yet").assertExists()
    }

    @Test
    fun notesSurviveRestart() {
        addFirstNote()
        val content = storedNotes().single().first
        // Closing and clearing the instance before recreating the activity forces notes.db to be
        // opened again, so the note can only come back from the file.
        closeDatabase()
        composeRule.activityRule.scenario.recreate()
        waitForText(content)
    }

    @Test
    fun toggleTransparencyHidesAndShowsSlider() {
        // The slider is hidden on the list, then shown again after toggling on the note screen, so
        // the setting carries across navigation.
        chooseFromMenu("Toggle Transparency")
        composeRule.onNode(slider).assertDoesNotExist()
        addAndOpenNote()
        chooseFromMenu("Toggle Transparency")
        composeRule.onNode(slider).assertExists()
    }

    @Test
    fun sliderSetsBackgroundAlpha() {
        // The window itself is see-through: its pixels keep the background's alpha
        fun backgroundAlpha() = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888).also {
            composeRule.waitForIdle()
            composeRule.activity.window.decorView.draw(Canvas(it))
        }.getPixel(5, 200).let { Color.alpha(it) / 255f }
        // Sampled at (5, 200), near the left edge; 8-bit alpha stores 0.3 as 76 or 77 of 255,
        // about 0.298 or 0.302, which is inside the 0.01 tolerance.
        assertEquals(0.92f, backgroundAlpha(), 0.01f)
        // SetProgress calls the slider's own change handler with 0.3, as a drag would.
        composeRule.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        assertEquals(0.3f, backgroundAlpha(), 0.01f)
    }

    @Test
    fun freeTierOpensSubscriptionInsteadOfSecondNote() {
        addFirstNote()
        // With one note and no subscription, a second Add Note opens the Pro screen instead of
        // adding a note.
        composeRule.onNodeWithText("Add Note").performClick()
        composeRule.onNodeWithText("Transparent Note Pro").assertExists()
        composeRule.onNodeWithText("1 Month").assertExists()
        // purchase does nothing until product details have loaded, so the Pro screen stays open.
        composeRule.onNodeWithText("1 Year").performClick()
        composeRule.onNodeWithText("Transparent Note Pro").assertExists()
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.onNodeWithText("Add Note").assertExists()
        assertEquals(1, storedNotes().size)
    }

    @Test
    fun purchaseSubscribesAndAllowsSecondNote() {
        addFirstNote()
        val activity = composeRule.activity
        val noteViewModel = NoteViewModel(NotesRepository(TransparentNoteDatabase.getDatabase(activity).noteDao()))
        // observeForever keeps the LiveData active; idling the main looper delivers Room's posted
        // value, so the view model holds the first note before addNote runs.
        noteViewModel.notes.observeForever {}
        composeRule.waitUntil { shadowOf(Looper.getMainLooper()).idle(); noteViewModel.notes.value?.size == 1 }
        var subscribed = false
        // Its billing connection does not matter here, because the purchase is handed to
        // onPurchasesUpdated by hand.
        val subscriptionViewModel = SubscriptionViewModel(activity)
        subscriptionViewModel.setOnSubscribe { subscribed = true }
        // The purchase is made from JSON so that no Play connection is needed; the assertions
        // below show it counts as purchased.
        val purchase = Purchase("""{"productId":"${SubscriptionViewModel.YEARLY_PRODUCT_ID}","purchaseToken":"token","purchaseState":1}""", "signature")
        subscriptionViewModel.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(purchase))
        assertTrue(subscriptionViewModel.isSubscribed.value && subscribed)
        // The lambda would clear subscribed, so subscribed still being true shows addNote stored
        // the second note without calling it.
        addNote(noteViewModel, subscriptionViewModel) { subscribed = false }
        composeRule.waitUntil { storedNotes().size == 2 }
        assertTrue(subscribed)
    }

    @Test
    fun showOverlayStartsServiceWithNoteText() {
        addAndOpenNote()
        chooseFromMenu("Show Overlay")
        // Robolectric records started services instead of running them, so the intent can be read
        // back.
        val intent: Intent = shadowOf(composeRule.activity.application).nextStartedService
        assertEquals(OverlayService::class.java.name, intent.component?.className)
        assertEquals(storedNotes().single().first, intent.getStringExtra("content"))
    }
}
