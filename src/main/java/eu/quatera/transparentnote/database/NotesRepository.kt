/*
 * Forwards note reads and writes to NoteDao; notes is built once, so every reader shares one
 * LiveData.
 */
package eu.quatera.transparentnote.database

import androidx.lifecycle.LiveData

class NotesRepository(private val noteDao: NoteDao) {
    val notes: LiveData<List<Note>> = noteDao.getNotes()

    suspend fun insert(note: Note) = noteDao.insert(note)

    suspend fun update(note: Note) = noteDao.update(note)

    suspend fun delete(note: Note) = noteDao.delete(note)
}
