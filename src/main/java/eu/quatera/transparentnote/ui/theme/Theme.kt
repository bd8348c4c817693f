/*
 * Wraps content in MaterialTheme with its default colours, type and shapes.
 */
package eu.quatera.transparentnote.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun TransparentNoteTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
