package app.dictation.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import settings.AppSettings

/**
 * Each LiveData is seeded from AppSettings once, when the view model is built. Later changes made
 * to AppSettings elsewhere do not reach these values.
 */
class SettingsViewModel(private val isChinese: Boolean) : ViewModel() {
    val durations = listOf(5, 10, 15, 20, 25, 30, 40, 50, 60)

    val reminderEnabled = MutableLiveData(AppSettings.manualMode)
    val soundEnabled = MutableLiveData(AppSettings.randomOrder)
    val autoSync = MutableLiveData(AppSettings.wordsMasked)
    val reminderMinutesState = MutableLiveData(AppSettings.intervalSeconds)

    // The names the screens observe.
    val reminderEnabledState get() = reminderEnabled
    val soundEnabledState get() = soundEnabled
    val autoSyncState get() = autoSync

    val isAutoSync: Boolean
        get() = autoSync.value ?: false

    val isReminderEnabled: Boolean
        get() = reminderEnabled.value ?: false

    val isSoundEnabled: Boolean
        get() = soundEnabled.value ?: true

    var reminderMinutes: Int get() = reminderMinutesState.value ?: 10

    /**
     * AppSettings is written before the LiveData, so observers that read AppSettings already see
     * the new value.
     */
    set(minutes) {
        AppSettings.intervalSeconds = minutes
        this.reminderMinutesState.value = minutes
    }

    fun setReminderEnabled(enabled: Boolean) {
        AppSettings.manualMode = enabled
        this.reminderEnabled.value = enabled
    }

    fun setSoundEnabled(enabled: Boolean) {
        AppSettings.randomOrder = enabled
        this.soundEnabled.value = enabled
    }

    fun toggleAutoSync() {
        // The new value comes from the LiveData, not from AppSettings. A null value counts as off,
        // so the first toggle turns sync on.
        AppSettings.wordsMasked = !isAutoSync
        autoSync.value = AppSettings.wordsMasked
    }

    class SettingsViewModelFactory(private val isChinese: Boolean) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also matches requests for ViewModel itself or any supertype of
            // SettingsViewModel.
            if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
                return SettingsViewModel(isChinese) as T
            }
            throw RuntimeException("unknown class :" + modelClass.name)
        }
    }
}
