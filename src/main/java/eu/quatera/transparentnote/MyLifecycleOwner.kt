/*
 * Gives a view hosted without an activity its own Lifecycle and SavedStateRegistry, which Compose
 * and other androidx code look up on a view's owner. The host restores saved state first, then
 * drives the lifecycle by forwarding events.
 */
package eu.quatera.transparentnote

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Lifecycle and saved state for a view that lives outside an activity, such as OverlayService's.
 */
class MyLifecycleOwner : SavedStateRegistryOwner {
    /**
     * Starts in INITIALIZED, and only handleLifecycleEvent moves it on.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateRegistryController = SavedStateRegistryController.create(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry

    fun handleLifecycleEvent(event: Lifecycle.Event) = lifecycleRegistry.handleLifecycleEvent(event)

    fun performRestore(savedState: Bundle?) = savedStateRegistryController.performRestore(savedState)
}
