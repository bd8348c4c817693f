package eu.quatera.transparentnote

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

class OverlayService : Service() {

    // Observable so the overlay recomposes when the text changes
    var content by mutableStateOf("")

    val windowManager: WindowManager
        get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private lateinit var overlayView: ComposeView


    override fun onCreate() {
        super.onCreate()
        // The overlay is added once per service instance; later starts reach only onStartCommand,
        // which swaps the text.
        showOverlay()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart brings a null intent and keeps the text; throws if the intent lacks a
        // "content" string extra.
        if (intent != null) content = intent.extras!!.getString("content")!!
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showOverlay() {
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE
        // leaves key input to the windows behind.
        val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        )

        overlayView = ComposeView(this).apply {

            setContent {
                overlayContent()
            }
        }

        // A service has no view tree owners, so the ComposeView gets its own
        val store = ViewModelStore()
        val owner = MyLifecycleOwner()
        // Saved state is restored, with nothing to restore, before the owner leaves its initial
        // state. It goes on to RESUMED, since Compose recomposes only while its lifecycle is started.
        owner.performRestore(null)
        owner.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        // Owners must be set before addView, because the ComposeView looks them up when it is
        // attached.
        overlayView.setViewTreeLifecycleOwner(owner)
        overlayView.setViewTreeViewModelStoreOwner(object : ViewModelStoreOwner { override val viewModelStore = store })
        overlayView.setViewTreeSavedStateRegistryOwner(owner)

        windowManager.addView(overlayView, params)
    }

    override fun onDestroy() {
        // The window outlives the service unless it is removed
        windowManager.removeView(overlayView)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Null means the service cannot be bound, only started.
        return null
    }

    var overlayContent: @Composable () -> Unit = {
        Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
        ) {
            Text(content,
                    Modifier
                            .wrapContentSize()
                            .background(Color.Green),
                    Color.Black,
                    50.sp)
            // Clearing content empties both texts, so the button is left without a label.
            Button(onClick = { content = "" }) {
                Text(text = content)
            }
        }
    }
}
