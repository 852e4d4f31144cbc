/*
 * Shows toasts with a custom layout from any thread by switching to the main dispatcher, and falls
 * back to the application context when no context is given. Resource messages are resolved to text
 * first. One toast per context is kept in a weak map and reused, so repeated calls update the text
 * and duration of that toast.
 */
package app.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.solravio.lib.base.BaseApp
import com.solravio.lib.base.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

object ToastUtil {

  fun showShortRes(context: Context? = null, @StringRes messageId: Int) {
    return showToastRes(context, messageId, false)
  }

  fun showLongRes(context: Context? = null, @StringRes messageId: Int) {
    return showToastRes(context, messageId, true)
  }

  fun showToastRes(context: Context?, @StringRes messageId: Int, isLong: Boolean) {
    // The string is resolved on the calling thread, before the switch to the main thread.
    val message = (context ?: BaseApp.get()).resources.getString(messageId)
    return showToastText(context, message, isLong)
  }

  fun showShortText(context: Context? = null, message: String) {
    return showToastText(context, message, false)
  }

  fun showLongText(context: Context? = null, message: String) {
    return showToastText(context, message, true)
  }

  fun showToastText(context: Context?, message: String, isLong: Boolean) {
    GlobalScope.launch(Dispatchers.Main) {
      val cx = context ?: BaseApp.get()
      // One Toast per context is reused, so a new message replaces the text of the one already
      // showing. Both sides of the map are weak, as the Toast holds its context; entries whose
      // context or toast is gone are dropped.
      toastMap.entries.removeAll { it.key.get() == null || it.value.get() == null }
      // Keys are WeakReference objects, which compare by identity, so the context is found by
      // scanning referents instead of by a map lookup.
      val entry = toastMap.entries.firstOrNull { it.key.get() == cx }
      var toast = entry?.value?.get() ?: run {
        Toast(cx).apply {
          view = View.inflate(cx, R.layout.view_toast, null)
          view.findViewById<TextView>(R.id.toast_text)?.text = message
          setGravity(Gravity.NO_GRAVITY, 0, 0)
          toastMap[WeakReference(cx)] = WeakReference(this)
        }
      }

      // Applied to both reused and newly built toasts, so a reused toast shows the latest message.
      toast?.view?.findViewById<TextView>(R.id.toast_text)?.text = message
      toast?.duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
      toast?.show()
    }
  }

  /**
   * 每个页面内都有一个独立的Toast对象。
   */
  private val toastMap = mutableMapOf<WeakReference<Context>, WeakReference<Toast>>()
}
