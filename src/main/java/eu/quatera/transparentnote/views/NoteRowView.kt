/*
 * Renders one note as a list row. The note's content is shown as a single bold line, cut off with
 * an ellipsis when too long, with its last-modified date below in gray, formatted by
 * toLocalizedString. A chevron icon sits at the right end.
 */
package eu.quatera.transparentnote.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import eu.quatera.transparentnote.database.Note
import eu.quatera.transparentnote.extensions.toLocalizedString

@Composable
fun NoteRowView(note: Note) {

    // Vertical centering keeps the chevron level with the middle of the two text lines.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weights 10, 1 and 1 split the row's width in the ratio 10:1:1, so on a 360 dp row
        // the text column gets 300 dp and the spacer and icon get 30 dp each.
        Column(modifier = Modifier.weight(10f)) {
            // Display the note content
            Text(text = note.content, fontSize = 23.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)

            // Display the last updated at date
            Text(text = note.lastModifiedDate.toLocalizedString(), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Color.Gray)
        }
        Spacer(modifier = Modifier.weight(1f)) // This will push the icon to the end
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = "More",
            modifier = Modifier.size(38.dp).weight(1f)
        )
    }


}
