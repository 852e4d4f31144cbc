package app.share

import android.content.Intent
import com.solravio.lib.base.BaseActivity

/**
 * Shares a link with a line of text through the system's share sheet.
 */
object ShareHelper {
    fun share(activity: BaseActivity, url: String, text: String, iconRes: Int) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "$text $url")
        }
        activity.startActivity(Intent.createChooser(intent, text))
    }
}
