/*
 * Shows the stored notes as a tappable scrolling list, or a centred empty-state placeholder when
 * there are none, with an add button pinned below. NoteListView observes the view model's notes
 * LiveData and recomposes whenever it emits. Tapping a row hands that note's id to the navigation
 * callback. The button runs addNote, which either redirects to the subscription screen or inserts
 * a new note through the view model, and the top bar menu only forwards the transparency toggle
 * callback.
 */
package eu.quatera.transparentnote.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import eu.quatera.transparentnote.R
import eu.quatera.transparentnote.database.Note
import eu.quatera.transparentnote.extensions.toLocalizedString
import eu.quatera.transparentnote.viewmodels.NoteViewModel
import eu.quatera.transparentnote.viewmodels.SubscriptionViewModel
import eu.quatera.transparentnote.views.helperviews.MyTopBarWithButton
import java.util.Date

@Composable
fun NoteListView(
    noteViewModel: NoteViewModel,
    subscriptionViewModel: SubscriptionViewModel,
    onNavigateToNote: (Long) -> Unit,
    onShowTransparencyToggle: () -> Unit,
    onNavigateToSubscription: () -> Unit
) {
    // Starts from an empty list, so the placeholder shows until the LiveData delivers its first
    // value.
    val notes: List<Note> by noteViewModel.notes.observeAsState(emptyList())

    Column(modifier = Modifier
        .padding(vertical = 8.dp)) {
        MyTopBarWithButton(
            title = "Transparent Note",
             dropdowns = {
                 DropdownMenuItem(
                     text = { Text("Toggle Transparency")},
                     onClick = { onShowTransparencyToggle() }
                 )
             })
        if (notes.isNotEmpty()) {
            // Weight 1f makes the list take all height left over, keeping the Add Note button at
            // the bottom however many notes exist.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp),
                content =  {
                    items(notes) { note ->
                        Row(
                            modifier = Modifier
                                .clickable {
                                    // Passes the database id, so the target screen must look the
                                    // note up again rather than receive the object.
                                    onNavigateToNote(note.id)
                                }
                                .padding(8.dp)
                        ) {
                            NoteRowView(note)
                        }
                    }
                }
            )
        }
        else {
            // Two spacers of equal weight split the spare height evenly, which centres the
            // placeholder vertically.
            Spacer(modifier = Modifier.weight(1f))
            EmptyNoteListView()
            Spacer(modifier = Modifier.weight(1f))
        }
        Button(
            onClick = {addNote(noteViewModel, subscriptionViewModel, onNavigateToSubscription)},
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
            ) {
            Text("Add Note")
        }
    }
}

/**
 * Needs the notes LiveData to hold a value already, because the !! assertion throws otherwise. For
 * example, an unsubscribed user with one stored note gives 1 >= 1, so it navigates away and
 * inserts nothing. A subscribed user always inserts.
 */
fun addNote(noteViewModel: NoteViewModel, subscriptionViewModel: SubscriptionViewModel, onNavigateToSubscription: () -> Unit) {
    // Without a subscription only a single note may be stored
    if (!subscriptionViewModel.isSubscribed.value && noteViewModel.notes.value!!.size >= 1) {
        return onNavigateToSubscription()
    }

    // Date() is called three times, so the title and both timestamps can differ by a few
    // milliseconds.
    noteViewModel.insert(
        Note(
            id = 0,
            content = "Note " + Date().toLocalizedString(),
            creationDate = Date(),
            lastModifiedDate = Date()
        ) )
}

@Composable
fun EmptyNoteListView() {
    Column(modifier = Modifier
        .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
        ) {
        // The icon gets a fixed 150dp square whatever the screen size.
        Image(
            painter = painterResource(id = R.drawable.icon),
            contentDescription = "App icon",
            modifier = Modifier
                .padding(8.dp)
                .width(150.dp)
                .height(150.dp),

        )
        Text(
            text = "No notes saved yet",
            modifier = Modifier.padding(8.dp),
            fontSize = 25.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = "Add new note by clicking add note button",
            modifier = Modifier.padding(8.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
    }
}
