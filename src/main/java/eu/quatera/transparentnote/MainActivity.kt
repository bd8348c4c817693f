package eu.quatera.transparentnote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import eu.quatera.transparentnote.database.NotesRepository
import eu.quatera.transparentnote.database.TransparentNoteDatabase
import eu.quatera.transparentnote.ui.theme.TransparentNoteTheme
import eu.quatera.transparentnote.viewmodels.NoteViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


            // Passing notesRepository to the view model below reads both lazy values, so the
            // database opens during onCreate. The view model is rebuilt on every onCreate.
            val database by lazy { TransparentNoteDatabase.getDatabase(this) }
            val notesRepository by lazy { NotesRepository(database.noteDao())}
            val model: NoteViewModel = NoteViewModel(notesRepository)

            setContent {
                TransparentNoteTheme {
                MyApp(model)
                }
            }



    }
}
