/*
 * Lays out a row with the MyTopBar title on the left and an overflow button on the far right,
 * which opens a dropdown filled by the caller's dropdowns content.
 */
package eu.quatera.transparentnote.views.helperviews

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MyTopBarWithButton(
    title: String,
    onNavigateBack: (() -> Unit)? = null,
    dropdowns: @Composable () -> Unit,
) {
    // Menu state is kept locally, so neither the caller nor the dropdown items can close the menu.
    var showMenu by remember { mutableStateOf(false) }

    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MyTopBar(title, onNavigateBack)
        // Weight 1f takes all leftover width, pushing the button to the right edge.
        Spacer(Modifier.weight(1f))
        // The menu shares this Box with the button, so it opens anchored at the button.
        Box(Modifier.padding(horizontal = 8.dp)) {
            // Toggling lets a second tap close the menu.
            IconButton(onClick = { showMenu = !showMenu }) {
                Icon(
                    Icons.Filled.MoreVert,
                    contentDescription = null,
                )
            }
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = {
                    showMenu = false
                },
            ) {
                dropdowns()
            }
        }
    }
}
