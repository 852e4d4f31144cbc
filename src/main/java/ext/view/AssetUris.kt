package ext.view

import android.net.Uri

/**
 * Builds [Uri]s for files in the app's assets, prefixed with [ASSETS_PREFIX].
 */
internal object AssetUris {
    const val ASSETS_PREFIX = "assets://"
    fun parseAsset(path: String): Uri = Uri.parse("$ASSETS_PREFIX$path")
}
