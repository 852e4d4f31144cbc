/*
 * Builds android.resource URI strings from the app's package name and a numeric resource id.
 */
package app.image

import com.solravio.lib.base.BaseApp
import java.io.File

object ResourceUris {
    const val PREFIX = "android.resource://"

    fun resourceUri(resId: Int): String {
        return PREFIX + BaseApp.getContext().packageName + File.separator + resId
    }
}
