/*
 * Room database of the notes table at schema version 1, storing Dates through DateConverters.
 */
package eu.quatera.transparentnote.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [Note::class], version = 1, exportSchema = false)
@TypeConverters(DateConverters::class)
abstract class TransparentNoteDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao

    companion object {
        /**
         * Volatile so the unlocked first check sees an instance that another thread has just set.
         */
        @Volatile
        private var instance: TransparentNoteDatabase? = null

        // One database per process, kept in a file so that notes survive a restart
        fun getDatabase(context: Context): TransparentNoteDatabase = instance ?: synchronized(this) {
            // Checked again under the lock so that racing callers build only one database; the
            // application context keeps no activity alive.
            instance ?: Room.databaseBuilder(context.applicationContext, TransparentNoteDatabase::class.java, "notes.db")
                .build().also { instance = it }
        }
    }
}
