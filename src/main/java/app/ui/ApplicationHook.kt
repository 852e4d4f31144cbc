package app.ui

import android.app.Application

/**
 * Told by BaseApp when the app's started activities go from none to some and back.
 */
interface ApplicationHook {
    fun preInit(application: Application)

    fun postInit(application: Application)
}
