package eu.quatera.transparentnote.views

// Define an interface for navigation destinations
interface NavigationDestination {
    /**
     * Each destination supplies the route string used to navigate to it.
     */
    val route: String
}
