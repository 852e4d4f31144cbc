package app.ui

import android.app.Application

/**
 * Told by BaseApp when the app's started activities go from none to some and back.
 */
interface ApplicationHook {
    fun onForeground(application: Application)

    fun onBackground(application: Application)
}
