package eu.quatera.transparentnote.views

import androidx.navigation.NavType
import androidx.navigation.navArgument

/**
 * Route for a single note; routeWithArgs carries the note's id as the Long argument "noteId".
 */
object NoteNavDestination : NavigationDestination {
    override val route = "note"
    val routeWithArgs = "$route/{noteId}"
    val arguments = listOf(navArgument("noteId") { type = NavType.LongType })
}
