/*
 * Deletes files and folders and reads whole text from asset, file-path and URI sources, with URI
 * reads sent to the asset or file reader by scheme. The readers catch and log errors raised while
 * opening or reading and return null. Both readers decode through readStream.
 */
package app.util

import android.net.Uri
import com.solravio.lib.base.BaseApp
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object FileUtil {

  /**
   * 递归删除文件
   */
  @JvmStatic
  fun deleteRecursive(file: File?) {
    if (file == null) {
      return
    }
    if (file.isFile) {
      file.delete()
    } else if (file.isDirectory) {
      val files = file.listFiles()
      if (files == null || files.isEmpty()) {
        file.delete()
      } else {
        // Children go first because a directory can only be deleted once it is empty. A null
        // listing is treated as empty, and delete results are ignored.
        for (f in files) {
          deleteRecursive(f)
        }
        file.delete()
      }
    }
  }

  /**
   * 根据存储路径删除文件
   */
  @JvmStatic
  fun deletePath(path: String?) {
    if (!path.isNullOrEmpty()) {
      deleteRecursive(File(path))
    }
  }

  @JvmStatic
  fun fileExists(path: String?): Boolean {
    if (path.isNullOrEmpty()) {
      return false
    }
    return File(path).exists()
  }

  /**
   * 读取Uri的文本。
   */
  @Throws(IOException::class)
  @JvmStatic
  fun readUriText(fileUri: Uri?): String? {
    if (fileUri == null || fileUri.path == null) {
      return null
    }
    return when (fileUri.scheme) {
      "assets" -> readAssetText(fileUri.host + fileUri.path)
      else -> {
        if (!fileExists(fileUri.path)) {
          null
        } else readFileText(fileUri.path)
      }

    }
  }

  /**
   * 读取Assets文件文本。
   */
  @Throws(IOException::class)
  @JvmStatic
  fun readAssetText(path: String?): String? {
    if (path == null) {
      return null
    }
    var inputStream: InputStream? = null
    try {
      inputStream = BaseApp.get().assets.open(path)
      return readStream(inputStream)
    } catch (e: Exception) {
      Logger.logException(e)
    } finally {
      // An error while closing is not caught here and reaches the caller.
      inputStream?.close()
    }
    return null
  }

  /**
   * 读取本地文件路径的文本。
   */
  @Throws(IOException::class)
  @JvmStatic
  fun readFileText(path: String?): String? {
    if (path == null) {
      return null
    }
    var inputStream: InputStream? = null
    try {
      inputStream = FileInputStream(path)
      return readStream(inputStream)
    } catch (e: Exception) {
      Logger.logException(e)
    } finally {
      inputStream?.close()
    }
    return null
  }

  /**
   * 读取流文本为字串。
   */
  @Throws(IOException::class)
  @JvmStatic
  fun readStream(stream: InputStream): String? {
    // Reads the whole stream into memory with the platform default charset and leaves the stream
    // open for the caller to close.
    val br = InputStreamReader(stream)
    return br.readText()
  }
}
