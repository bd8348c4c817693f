/*
 * Describes a stored note as a Room row in notes; an id of 0 lets Room assign one on insert.
 */
package eu.quatera.transparentnote.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import java.util.Date

@Entity(tableName = "notes")
data class Note(
    @PrimaryKey(autoGenerate = true) val id: Long,
    var content: String,
    val creationDate: Date,
    var lastModifiedDate: Date,
)

// Room stores dates as milliseconds since the epoch
class DateConverters {
    /**
     * For example, 1000L becomes a Date one second past the epoch.
     */
    @TypeConverter
    fun fromTimestamp(value: Long): Date = Date(value)

    @TypeConverter
    fun toTimestamp(date: Date): Long = date.time
}
