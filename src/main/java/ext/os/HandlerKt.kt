/*
 * Schedules lambdas on a Handler by wrapping each in a new Runnable and returning it, so the
 * caller can later cancel that exact post, optionally grouped by a token.
 */
package ext.os

import android.os.Handler
import androidx.core.os.HandlerCompat

fun Handler.postAtTime(uptimeMillis: Long, token: Any? = null, action: () -> Unit): Runnable =
    PostAtTimeRunnable(action).also { postAtTime(it, token, uptimeMillis) }

fun Handler.postDelayed(delayMillis: Long, token: Any? = null, action: () -> Unit): Runnable =
    PostDelayedRunnable(action).also {
        // HandlerCompat supplies the token-taking form of postDelayed.
        if (token == null) postDelayed(it, delayMillis)
        else HandlerCompat.postDelayed(this, it, token, delayMillis)
    }

private class PostAtTimeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}

private class PostDelayedRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
