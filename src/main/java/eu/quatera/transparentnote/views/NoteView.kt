/*
 * Shows one note as an editable text field below a top bar whose menu toggles transparency, starts
 * an overlay service with the current text, or deletes the note. Edits go into local Compose state
 * seeded from note.content. On every keystroke they are copied back into the note and passed to
 * the view model's update. Navigation, deletion and transparency toggling go to the caller's
 * callbacks.
 */
package eu.quatera.transparentnote.views

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import eu.quatera.transparentnote.OverlayService
import eu.quatera.transparentnote.database.Note
import eu.quatera.transparentnote.viewmodels.NoteViewModel
import eu.quatera.transparentnote.views.helperviews.MyTopBarWithButton

@Composable
fun NoteView(note: Note, noteViewModel: NoteViewModel, onNavigateBack: () -> Unit, onDelete: (note: Note) -> Unit, onShowTransparencyToggle: () -> Unit) {
    // The state is seeded from note.content only on first composition, so later recompositions
    // keep the edited value.
    var text by remember { mutableStateOf(note.content) }
    val context = LocalContext.current

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MyTopBarWithButton(
            "Note",
            onNavigateBack
        ) {
            DropdownMenuItem(
                text = { Text(text = "Toggle Transparency") },
                onClick = {
                    onShowTransparencyToggle()
                }
            )
            // Sends the local text rather than note.content under the extra key "content", so the
            // overlay gets exactly what is on screen.
            DropdownMenuItem(
                text = { Text(text = "Show Overlay") },
                onClick = {
                    context.startService(Intent(context, OverlayService::class.java).putExtra("content", text))
                }
            )
            DropdownMenuItem(
                text = { Text(text = "Delete") },
                onClick = { onDelete(note) }
            )
        }

        // weight(1f) lets the field fill the column height left after the top bar.
        OutlinedTextField(
            value = text,
            onValueChange = {
                text = it

                // Persist every edit immediately
                note.content = text
                noteViewModel.update(note)
            },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(1f)
                .padding(8.dp)
        )
    }
}
