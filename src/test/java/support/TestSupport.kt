package support

import android.os.Looper
import androidx.lifecycle.LiveData
import app.AppScope
import org.robolectric.Shadows.shadowOf

/**
 * Each Robolectric test has a new application and data folder, while objects live on in the
 * sandbox: the database holder forgets the database that an earlier test opened.
 */
fun resetAppScope() {
    val field = AppScope::class.java.getDeclaredField("database")
    field.isAccessible = true
    field.set(AppScope, null)
}

/**
 * Runs the main looper until [done] holds, while background threads do their part; the simulated
 * clock moves on with the real one, as ExoPlayer's threads schedule their work by it.
 */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun <T> LiveData<T>.await(until: (T) -> Boolean = { true }): T {
    var last: T? = null
    val observer = androidx.lifecycle.Observer<T> { last = it }
    observeForever(observer)
    try {
        waitUntil { last != null && until(last!!) }
        return last!!
    } finally {
        removeObserver(observer)
    }
}

/** Runs [block] on another thread, as the app's database work runs, and returns its result. */
fun <T> offMain(block: () -> T): T {
    var result: Result<T>? = null
    val thread = Thread { result = runCatching(block) }
    thread.start()
    thread.join()
    return result!!.getOrThrow()
}

/**
 * The stand-in server of stubs/server, started once for the whole test run; [use] points the app's
 * service setting at it.
 */
object StubServer {
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/server/stub_server.py", "--port", "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("stub server did not start")
        "http://127.0.0.1:${line.removePrefix("PORT ").trim()}/"
    }

    fun use() {
        settings.AppSettings.serviceUrl = url
    }

    /** The requests that the server got on [path], oldest first. */
    fun requests(path: String): List<com.google.gson.JsonObject> {
        val text = java.net.URL(url + "__requests").readText()
        return com.google.gson.JsonParser.parseString(text).asJsonArray
            .map { it.asJsonObject }.filter { it.get("path").asString == path }
    }

    fun reset() {
        val connection = java.net.URL(url + "__reset").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.responseCode
    }
}
