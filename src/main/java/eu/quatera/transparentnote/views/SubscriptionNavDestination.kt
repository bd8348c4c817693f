/*
 * Holds the route string "subscriptionView" for navigating to the subscription screen.
 */
package eu.quatera.transparentnote.views

object SubscriptionNavDestination : NavigationDestination {
    override val route: String = "subscriptionView"
}
