/*
 * Writes to Android's Log with every tag prefixed "solravio_", and only after setEnabled(true).
 * Each level comes in three forms. The plain form prefixes the message with the thread, class,
 * line and method taken from a fixed stack frame. The Formatted and WithThrowable forms run
 * String.format and find the caller by searching class names for the tag. The short names further
 * down only forward to these.
 */
package app.util

import android.content.res.Configuration
import android.util.Log

/**
 * 日志输出工具类
 */
object Logger {
    @JvmField
    var firstTimestamp: Long = 0
    @JvmField
    var lastTimestamp: Long = 0
    /**
     * All output is suppressed until setEnabled(true) is called.
     */
    private var enabled = false
    @JvmField
    val configuration = Configuration()

    @JvmStatic
    fun init() {
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun verbose(tag: String, msg: String) {
        if (enabled) {
            // Index 3 is the direct caller: frames 0 to 2 are the stack-capture calls and this
            // method. Calling this through another wrapper makes it report the wrapper instead.
            val callerStackTrace = Thread.currentThread().stackTrace[3]
            // The prefix reads like "(main)aliyun.api.RecognizeApi(42)[recognize]: message".
            Log.v(
                buildTag(tag),
                "(${Thread.currentThread().name})${callerStackTrace.className}(${callerStackTrace.lineNumber})[${callerStackTrace.methodName}]: ${msg}"
            )
        }
    }

    @JvmStatic
    fun verboseWithThrowable(tag: String, msg: String, tr: Throwable?, vararg args: Any?) {
        if (enabled) {
            // Log.v with a Throwable appends its stack trace; a null one logs the message alone.
            Log.v(buildTag(tag), formatMessage(tag, msg, *args), tr)
        }
    }

    @JvmStatic
    fun verboseFormatted(tag: String, msg: String, vararg args: Any?) {
        if (enabled) {
            // With no args, msg still goes through String.format, so a lone "%", as in "50%",
            // makes the whole message empty.
            Log.v(buildTag(tag), formatMessage(tag, msg, *args))
        }
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (enabled) {
            val callerStackTrace = Thread.currentThread().stackTrace[3]
            Log.d(
                buildTag(tag),
                "(${Thread.currentThread().name})${callerStackTrace.className}(${callerStackTrace.lineNumber})[${callerStackTrace.methodName}]: ${msg}"
            )
        }
    }

    @JvmStatic
    fun debugWithThrowable(tag: String, msg: String, tr: Throwable?, vararg args: Any?) {
        if (enabled) {
            Log.d(buildTag(tag), formatMessage(tag, msg, *args), tr)
        }
    }

    @JvmStatic
    fun debugFormatted(tag: String, msg: String, vararg args: Any?) {
        if (enabled) {
            Log.d(buildTag(tag), formatMessage(tag, msg, *args))
        }
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (enabled) {
            val callerStackTrace = Thread.currentThread().stackTrace[3]
            Log.i(
                buildTag(tag),
                "(${Thread.currentThread().name})${callerStackTrace.className}(${callerStackTrace.lineNumber})[${callerStackTrace.methodName}]: ${msg}"
            )
        }
    }

    @JvmStatic
    fun infoWithThrowable(tag: String, msg: String, tr: Throwable?, vararg args: Any?) {
        if (enabled) {
            Log.i(buildTag(tag), formatMessage(tag, msg, *args), tr)
        }
    }

    @JvmStatic
    fun infoFormatted(tag: String, msg: String, vararg args: Any?) {
        if (enabled) {
            Log.i(buildTag(tag), formatMessage(tag, msg, *args))
        }
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        if (enabled) {
            val callerStackTrace = Thread.currentThread().stackTrace[3]
            Log.w(
                buildTag(tag),
                "(${Thread.currentThread().name})${callerStackTrace.className}(${callerStackTrace.lineNumber})[${callerStackTrace.methodName}]: ${msg}"
            )
        }
    }

    @JvmStatic
    fun warnWithThrowable(tag: String, msg: String, tr: Throwable?, vararg args: Any?) {
        if (enabled) {
            Log.w(buildTag(tag), formatMessage(tag, msg, *args), tr)
        }
    }

    @JvmStatic
    fun warnFormatted(tag: String, msg: String, vararg args: Any?) {
        if (enabled) {
            Log.w(buildTag(tag), formatMessage(tag, msg, *args))
        }
    }

    /**
     * The message is nullable; a null one prints as "null" after the prefix.
     */
    @JvmStatic
    fun error(tag: String, msg: String?) {
        if (enabled) {
            val callerStackTrace = Thread.currentThread().stackTrace[3]
            Log.e(
                buildTag(tag),
                "(${Thread.currentThread().name})${callerStackTrace.className}(${callerStackTrace.lineNumber})[${callerStackTrace.methodName}]: ${msg}"
            )
        }
    }

    @JvmStatic
    fun errorWithThrowable(tag: String, msg: String, tr: Throwable?, vararg args: Any?) {
        if (enabled) {
            Log.e(buildTag(tag), formatMessage(tag, msg, *args), tr)
        }
    }

    @JvmStatic
    fun errorFormatted(tag: String, msg: String, vararg args: Any?) {
        if (enabled) {
            Log.e(buildTag(tag), formatMessage(tag, msg, *args))
        }
    }

    @JvmStatic
    fun errorThrowable(tag: String, e: Throwable?) {
        if (enabled) {
            // The message is empty, so the Throwable's stack trace carries the output.
            Log.e(buildTag(tag), "", e)
        }
    }

    @JvmStatic
    fun exception(e: Throwable) {
        // Goes through error(), so the logged caller frame is exception() itself, not its caller.
        // The tag becomes "solravio_", and a null message prints as "null".
        error("", e.message)
    }

    // The other names that callers use for the levels above.
    @JvmStatic fun d(tag: String, msg: String) = debug(tag, msg)
    /**
     * Each alias adds one call between the caller and the level method, so the fixed frame index
     * there lands on the alias line, not on the code that called it.
     */
    @JvmStatic fun log(tag: String, msg: String) = debug(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun logMessage(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = warn(tag, msg)
    @JvmStatic fun e(tag: String, msg: String?) = error(tag, msg)
    /**
     * e and error are overloaded on String? and Throwable?, so a bare null argument does not
     * compile without a cast.
     */
    @JvmStatic fun e(tag: String, tr: Throwable?) = errorThrowable(tag, tr)
    @JvmStatic fun error(tag: String, tr: Throwable?) = errorThrowable(tag, tr)
    /**
     * exception(tag, tr) and exception(e) differ: the tagged form logs the Throwable's stack
     * trace, the untagged one only its message.
     */
    @JvmStatic fun exception(tag: String, tr: Throwable?) = errorThrowable(tag, tr)
    @JvmStatic fun logTaggedException(tag: String, tr: Throwable?) = errorThrowable(tag, tr)
    @JvmStatic fun error(e: Throwable) = exception(e)
    @JvmStatic fun logException(e: Throwable) = exception(e)
    @JvmStatic fun logError(e: Throwable) = exception(e)

    /**
     * formatMessage calls this to find the first stack frame whose class name contains the given
     * text, and builds the same prefix the plain level methods use.
     */
    fun getCallerInfo(tag: String): String {
        val stackTrace = Thread.currentThread().stackTrace
        if (stackTrace == null) {
            return ""
        }
        // Frames are scanned from the innermost, so Logger's own frames come before the caller's;
        // a tag that matches Logger's class name picks those.
        for (stackTraceElement in stackTrace) {
            // Native frames and frames of Thread are skipped before matching.
            if (stackTraceElement.isNativeMethod || stackTraceElement.className == Thread::class.java.getName()) {
                continue
            }
            // Substring match on the class name, not on the log tag. The first matching frame
            // wins, and no match yields an empty prefix.
            if (stackTraceElement.className.contains(tag)) {
                // With the tag "RecognizeApi", a frame of aliyun.api.RecognizeApi$RecognizeClient
                // matches, since contains tests a substring.
                return "(${Thread.currentThread().name})${stackTraceElement.className}(${stackTraceElement.lineNumber})[${stackTraceElement.methodName}]: "
            }
        }
        return ""
    }

    fun buildTag(originalTag: String): String {
        // For example, "Net" becomes "solravio_Net".
        return "solravio_$originalTag"
    }

    /**
     * For example, formatMessage("Net", "%d rows", 3) gives the caller prefix plus "3 rows".
     */
    fun formatMessage(tag: String, msg: String, vararg args: Any?): String {
        return try {
            // Formats with the locale of this shared Configuration. A mismatched format or
            // arguments yields "" for the whole message, caller info included.
            val formatted = String.format(configuration.locale, msg, *args)
            // The prefix is empty when no frame's class name contains the tag, for example a tag
            // "Net" logged from a class without "Net" in its name.
            getCallerInfo(tag) + formatted
        } catch (e: Exception) {
            ""
        }
    }

}
