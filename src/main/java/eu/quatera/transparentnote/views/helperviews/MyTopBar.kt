/*
 * Draws a screen's header row: an optional back button, then the title in 25sp bold, with both
 * centred vertically.
 */
package eu.quatera.transparentnote.views.helperviews

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MyTopBar(title: String, onNavigateBack: (() -> Unit)?) {
    // The back arrow shows only when there is somewhere to go back to.
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (onNavigateBack != null) {
            IconButton(onClick = onNavigateBack) {
                // Tests find this button by its Back description.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }
        // 8dp on each side keeps the title clear of the arrow and the row's edges.
        Text(title, modifier = Modifier.padding(8.dp), fontSize = 25.sp, fontWeight = FontWeight.Bold)
    }
}
