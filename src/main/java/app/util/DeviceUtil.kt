/*
 * Gives app-wide helpers that read resources, screen, network and storage state through the
 * application context returned by BaseApp.get(), so most members need no caller context. Screen
 * size, ratio, orientation, status bar height and the media and camera folders are lazy and
 * computed once per process. The audio and image folders are rebuilt and created again on each
 * read. The five file-name builders share one counter, so names stay distinct within the same
 * second.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.solravio.lib.base.BaseApp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

object DeviceUtil {
  private const val TAG = "DeviceUtil"

  fun getColor(id: Int): Int {
    return ContextCompat.getColor(BaseApp.get(), id)
  }

  fun getDimenPixelSize(resourceId: Int): Int {
    return BaseApp.get().resources.getDimensionPixelSize(resourceId)
  }

  fun getDimenOffset(id: Int): Int {
    return BaseApp.get().resources.getDimensionPixelOffset(id)
  }

  fun pxToDp(pix: Int): Int {
    // Uses the system display density and truncates, so 100 px at density 2.75 gives 36.36 and
    // returns 36.
    return (pix / Resources.getSystem().displayMetrics.density).toInt()
  }

  fun dpToPx(dp: Float): Int {
    // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
    // 28.0, returning 28.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
  }

  fun openAppSettings(context: Context) {
    val intent = Intent()
    // NEW_TASK lets this start from a non-Activity context such as the application.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    intent.data = Uri.fromParts("package", context.packageName, null)
    context.startActivity(intent)
  }

  fun hideKeyboard(view: View) {
    val inputMethodManager = BaseApp.get().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
  }

  fun showKeyboard(view: View) {
    val inputMethodManager = BaseApp.get().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
  }

  fun isStorageReadable(): Boolean {
    // A read-only mount still counts as readable, while isStorageWritable accepts only a full
    // mount.
    return listOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(Environment.getExternalStorageState())
  }

  fun isStorageWritable(): Boolean {
    return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
  }

  fun isNetworkConnected(): Boolean {
    // A missing service or no active network both yield false, and a network that is still
    // connecting counts as connected.
    val manager = BaseApp.get().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val activeNetwork: NetworkInfo? = manager.activeNetworkInfo
    return activeNetwork?.isConnectedOrConnecting ?: false
  }

  fun getString(id: Int): String = BaseApp.get().getString(id)

  fun getFormattedString(id: Int, formatArgs: Array<Any?>? = null): String {
    // When formatArgs is null, a single null argument is passed to the format call.
    return BaseApp.get().resources.getString(id, *(formatArgs ?: arrayOf(null)))
  }

  /**
   * 媒体文件根目录。
   */
  val mediaDir by lazy {
    val f = BaseApp.get().getExternalFilesDir(Environment.DIRECTORY_DCIM)
    // A failed mkdir is only logged and the non-null directory is still returned. Only a null
    // directory throws, and a lazy initializer that throws runs again on the next read.
    if (f == null || (!f.exists() && !f.mkdir())) {
      Logger.e(TAG, "mediaFolder mkdir fail")
    }
    f ?: throw RuntimeException("ExternalFilesDir is null")
  }

  /**
   * 相机文件夹。
   */
  val cameraDir by lazy {
    File(mediaDir, "Camera").apply {
      // mediaDir is read first, so its own failure surfaces before this creation check can throw.
      if (!exists() && !mkdirs()) {
        throw RuntimeException("cameraFolder is null")
      }
    }
  }

  /**
   * 音频文件夹。
   */
  val audioDir
    get() = File(BaseApp.get().filesDir, "audio").apply {
      if (!exists()) {
        mkdirs()
      }
    }

  /**
   * 图片文件夹。
   */
  val imageDir
    get() = File(BaseApp.get().filesDir, "image").apply {
      if (!exists()) {
        mkdirs()
      }
    }

  /**
   * Computed once, so a later rotation does not change this or screenHeight, and isPortrait and
   * aspectRatio keep the orientation of the first read.
   */
  val screenWidth by lazy {
    val windowManager = BaseApp.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    displayMetrics.widthPixels
  }

  val screenHeight by lazy {
    val windowManager = BaseApp.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    displayMetrics.heightPixels
  }

  val isPortrait by lazy {
    // A 1080x1920 screen is portrait; 1920x1080 and 1280x800 are not.
    screenHeight > screenWidth
  }
  val aspectRatio by lazy {
    // Width over height, so a 1080x1920 screen gives 0.5625.
    screenWidth.toFloat() / screenHeight
  }
  val statusBarHeight by lazy {
    // Try to get height from system resources
    BaseApp.get().resources
      .getIdentifier("status_bar_height", "dimen", "android")
      .let { statusBarHeightId ->
        if (statusBarHeightId > 0) {
          BaseApp.get().resources.getDimensionPixelSize(statusBarHeightId)
        } else {
          // Fallback to default height based on Android version
          val defaultHeightDp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25
          val density = BaseApp.get().resources.displayMetrics.density
          // Rounds up, so 24 dp at density 2.625 gives 63 and 25 dp at density 2.75 gives 68.75,
          // returning 69.
          Math.ceil((defaultHeightDp * density).toDouble()).toInt()
        }
      }
  }

  fun newAudioFileName(): String {
    // The timestamp has second resolution, so calls within one second differ only by the shared
    // counter suffix, which restarts with each process.
    return String.format("appfile_%s_${fileIndex.getAndIncrement()}.m4a", SimpleDateFormat("yyyyMMddHHmmss").format(Date()))
  }

  fun newMp3FileName(): String {
    return String.format("appfile_%s_${fileIndex.getAndIncrement()}.mp3", SimpleDateFormat("yyyyMMddHHmmss").format(Date()))
  }

  fun newPcmFileName(): String {
    return String.format("appfile_%s_${fileIndex.getAndIncrement()}.pcm", SimpleDateFormat("yyyyMMddHHmmss").format(Date()))
  }

  fun newJpgFileName(): String {
    return String.format("appfile_%s_${fileIndex.getAndIncrement()}.jpg", SimpleDateFormat("yyyyMMddHHmmss").format(Date()))
  }

  fun newMp4FileName(): String {
    return String.format("appfile_%s_${fileIndex.getAndIncrement()}.mp4", SimpleDateFormat("yyyyMMddHHmmss").format(Date()))
  }

  /**
   * One atomic counter is shared by all five name builders, so concurrent calls receive distinct
   * indexes.
   */
  private val fileIndex = AtomicInteger(1)
}
