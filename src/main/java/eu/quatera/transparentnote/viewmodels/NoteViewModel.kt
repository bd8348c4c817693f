/*
 * Hands the stored notes to the UI and launches each write on the IO dispatcher in viewModelScope,
 * so the caller does not wait for the write.
 */
package eu.quatera.transparentnote.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.quatera.transparentnote.database.Note
import eu.quatera.transparentnote.database.NotesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class NoteViewModel(private val notesRepository: NotesRepository) : ViewModel() {
    val notes: LiveData<List<Note>> = notesRepository.notes

    // The writes run off the main thread
    fun insert(note: Note) = viewModelScope.launch(Dispatchers.IO) { notesRepository.insert(note) }

    fun update(note: Note) {
        // The date is stamped on the passed object before the launch, so the row that gets written
        // carries the new time.
        note.lastModifiedDate = Date()
        viewModelScope.launch(Dispatchers.IO) { notesRepository.update(note) }
    }

    fun delete(note: Note) = viewModelScope.launch(Dispatchers.IO) { notesRepository.delete(note) }
}
