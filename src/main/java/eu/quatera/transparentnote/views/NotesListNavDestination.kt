/*
 * Holds the route string "notesList" used to navigate to the notes list.
 */
package eu.quatera.transparentnote.views

object NotesListNavDestination : NavigationDestination {
    override val route = "notesList"
}
