/*
 * Exposes whether the device has a connected network as connectivityState. A connectivity
 * broadcast receiver is registered on the application object when the ViewModel is created. It is
 * unregistered in onCleared, so it is active for the ViewModel's lifetime.
 */
package app.dictation.vm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Logger
import com.solravio.lib.base.BaseApp

class NetworkConnectViewModel : ViewModel() {
    val connectivityState = MutableLiveData<Boolean>()

    private val connectivityReceiver = object : BroadcastReceiver() {
        @Suppress("DEPRECATION")
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The intent extras are ignored and the active network is queried on each broadcast.
            // If there is no active network, the device counts as disconnected.
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                Logger.info(TAG, "Connectivity status:: ${networkInfo.isConnected}")
                // A receiver registered without a handler runs onReceive on the main thread, so
                // value can be set directly.
                connectivityState.value = true
            } else {
                Logger.info(TAG, "Connectivity status:: ${false}")
                connectivityState.value = false
            }
        }
    }

    init {
        // Create filter to receive network state changed events
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The same application object is used in onCleared. Unregistering from a different object,
        // or a second time, throws.
        BaseApp.getInstance().registerReceiver(connectivityReceiver, filter)
    }

    override fun onCleared() {
        super.onCleared()
        BaseApp.getInstance().unregisterReceiver(connectivityReceiver)
    }

    companion object {
        private const val TAG = "NetworkConnectViewModel"
    }
}
