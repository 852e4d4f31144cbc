/*
 * Holds a two-state switch as an Int LiveData that flips between STATE_OFF and STATE_ON.
 */
package app.dictation.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ToggleViewModel : ViewModel() {
    val toggleState = MutableLiveData(STATE_OFF)

    fun toggle() {
        val state = toggleState.value
        // Any other value, including null, is left unchanged.
        if (state ==  STATE_OFF) {
            toggleState.value = STATE_ON
        } else if (state == STATE_ON) {
            toggleState.value = STATE_OFF
        }
    }

    companion object {
        const val STATE_OFF = 0
        const val STATE_ON = 1

        @Retention(AnnotationRetention.SOURCE)
        annotation class RetainedSourceMarker
    }
}
