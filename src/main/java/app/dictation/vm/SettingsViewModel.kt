/*
 * Holds the dictation settings as LiveData for the UI and writes each change through to
 * AppSettings. Each state is read from AppSettings once, at construction. The setters update
 * AppSettings first and then the LiveData, so both stay equal as long as changes go through this
 * class. The nested factory exists because the constructor takes an argument that the default
 * provider cannot supply.
 */
package app.dictation.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import settings.AppSettings

class SettingsViewModel(private val isChinese: Boolean) : ViewModel() {
    /**
     * A fixed list of duration choices, ascending from 5 to 60.
     */
    val durations = listOf(5, 10, 15, 20, 25, 30, 40, 50, 60)

    val manualModeState = MutableLiveData(AppSettings.manualMode)
    val randomOrderState = MutableLiveData(AppSettings.randomOrder)
    val wordsMaskedState = MutableLiveData(AppSettings.wordsMasked)
    val intervalSecondsState = MutableLiveData(AppSettings.intervalSeconds)

    /**
     * When the LiveData holds null, the getters fall back to defaults: off for masking and manual
     * mode, on for random order, and 10 for the interval.
     */
    val isWordsMasked: Boolean
        get() = wordsMaskedState.value ?: false

    val isManualMode: Boolean
        get() = manualModeState.value ?: false

    val isRandomOrder: Boolean
        get() = randomOrderState.value ?: true

    var intervalSeconds: Int get() = intervalSecondsState.value ?: 10

    set(seconds) {
        AppSettings.intervalSeconds = seconds
        this.intervalSecondsState.value = seconds
    }

    fun setManualMode(enabled: Boolean) {
        AppSettings.manualMode = enabled
        this.manualModeState.value = enabled
    }

    fun setRandomOrder(enabled: Boolean) {
        AppSettings.randomOrder = enabled
        this.randomOrderState.value = enabled
    }

    fun toggleWordsMasked() {
        // The new value comes from the LiveData, not from AppSettings. A null value counts as off,
        // so the first toggle turns the mask on.
        AppSettings.wordsMasked = !isWordsMasked
        wordsMaskedState.value = AppSettings.wordsMasked
    }

    class SettingsViewModelFactory(private val isChinese: Boolean) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
                return SettingsViewModel(isChinese) as T
            }
            // Requesting any other ViewModel type from this factory fails with a RuntimeException
            // that names the class.
            throw RuntimeException("unknown class :" + modelClass.name)
        }
    }
}
