/*
 * Builds the database, repository and NoteViewModel in onCreate and hands the model to MyApp
 * inside the app theme. MyApp keeps a transparency value, used as the alpha of the full-screen
 * background, and a flag that shows or hides a slider for changing it. MyAppNavHost sits above
 * that slider and routes between the note list, a single note and the subscription screen, all
 * sharing one NoteViewModel. The list and note destinations receive the toggle callback, so they
 * can show or hide the slider.
 */
package eu.quatera.transparentnote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import eu.quatera.transparentnote.database.NotesRepository
import eu.quatera.transparentnote.database.TransparentNoteDatabase
import eu.quatera.transparentnote.ui.theme.TransparentNoteTheme
import eu.quatera.transparentnote.viewmodels.NoteViewModel
import eu.quatera.transparentnote.viewmodels.SubscriptionViewModel
import eu.quatera.transparentnote.views.NoteListView
import eu.quatera.transparentnote.views.NoteNavDestination
import eu.quatera.transparentnote.views.NoteView
import eu.quatera.transparentnote.views.NotesListNavDestination
import eu.quatera.transparentnote.views.SubscriptionNavDestination
import eu.quatera.transparentnote.views.SubscriptionView

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


            val database by lazy { TransparentNoteDatabase.getDatabase(this) }
            val notesRepository by lazy { NotesRepository(database.noteDao())}
            // Reading notesRepository here resolves both lazy delegates at once, so the database
            // is opened during onCreate. The model is a plain object, made anew on every onCreate.
            val model: NoteViewModel = NoteViewModel(notesRepository)

            setContent {
                TransparentNoteTheme {
                MyApp(model)
                }
            }



    }
}

@Composable
fun MyAppNavHost(controller: NavHostController = rememberNavController(),
                 noteViewModel: NoteViewModel,
                 onShowTransparencyToggle: () -> Unit)
{
    val activity = LocalContext.current as ComponentActivity
    // Built anew whenever MyAppNavHost recomposes, from the hosting activity; the list and
    // subscription destinations share this instance.
    val subscriptionViewModel = SubscriptionViewModel(activity = activity)
    NavHost(controller, startDestination = NotesListNavDestination.route) {
        // Opening a note appends its id to the note route, e.g. id 7 gives
        // "${NoteNavDestination.route}/7", which the note destination parses back into noteId.
        composable(NotesListNavDestination.route) { NoteListView(noteViewModel, subscriptionViewModel,
            onNavigateToNote = { id -> controller.navigate("${NoteNavDestination.route}/$id")},
            onShowTransparencyToggle,
            onNavigateToSubscription = { controller.navigate(SubscriptionNavDestination.route)})
        }
        composable(NoteNavDestination.routeWithArgs, NoteNavDestination.arguments) {
            // The "noteId" argument is always a Long here: this destination is only reached
            // through onNavigateToNote, which appends a note id to the route, so the !! holds for
            // routes built that way.
            val noteId = it.arguments?.getLong("noteId")!!
            // Needs the notes list already loaded and holding this id: the !! throws on a null
            // list, and first throws when no note matches.
            val note = noteViewModel.notes.value!!.first { note -> note.id == noteId}
            NoteView(note, noteViewModel,
                onNavigateBack = { controller.popBackStack() },
                onDelete = { note -> run {
                    // The view model is asked to delete the note first, then the stack pops back
                    // to the screen below the note.
                    noteViewModel.delete(note)
                    controller.popBackStack()
                } },
                onShowTransparencyToggle)
        }
        composable(SubscriptionNavDestination.route)
        {
            // Popping to the list route with inclusive false removes every entry above the note
            // list but keeps the list, so going back lands on the list.
            SubscriptionView(
                subscriptionViewModel,
                onNavigateBack = { controller.popBackStack(NotesListNavDestination.route, inclusive = false) })
        }
    }
}

@Composable
fun MyApp(noteViewModel: NoteViewModel) {

    // Alpha of the background colour, starting at 0.92 (92% opaque). The slider's default 0..1
    // range lets it run from fully clear to fully opaque. remember keeps the value across
    // recompositions but not across configuration changes.
    var transparency by remember { mutableStateOf(0.92f) }
    Surface(modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background.copy(alpha = transparency))
        {
            var showTransparencySlider by remember { mutableStateOf(true) }
            Column {
                // The weights split the Column's height 10 to 1 between the navigation area and
                // the slider row; when the slider is hidden, the navigation area takes all of it.
                Row (modifier = Modifier.weight(10f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // The callback flips showTransparencySlider, so any destination given it can
                    // hide or show the slider row below.
                    MyAppNavHost(noteViewModel = noteViewModel,
                        onShowTransparencyToggle = {showTransparencySlider = !showTransparencySlider })
                }
                if (showTransparencySlider) {
                    Row(modifier = Modifier
                        .background(Color.White, shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                        .height(50.dp)
                        .padding(25.dp)
                        .weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Transparency: ", fontWeight = FontWeight.SemiBold)
                        Slider(value = transparency, onValueChange = { transparency = it })
                    }
                }
            }
        }
}
