/*
 * Reads the app's own version name and code from the package manager, once each on first access,
 * and keeps the result; a failure is logged and leaves an empty name or a zero code.
 */
package app.util

import com.solravio.lib.base.BaseApp

object AppInfo {

    val versionName: String by lazy {
        try {
            BaseApp.app.packageManager.getPackageInfo(BaseApp.app.packageName, 0).versionName
        } catch (e: Exception) {
            Logger.logException(e)
            ""
        }
    }

    val versionCode by lazy {
        try {
            BaseApp.app.packageManager.getPackageInfo(BaseApp.app.packageName, 0).versionCode
        } catch (e: Exception) {
            Logger.logException(e)
            0
        }
    }
}
