/*
 * Keeps a process-wide handle to the application and tells ApplicationHook listeners when the app
 * as a whole moves to the foreground or background. Lifecycle callbacks registered in onCreate
 * pass activity start and stop events into a counter of started activities. The first start sends
 * the foreground notice and the last stop sends the background notice. A stop that happens during
 * a configuration change sets a flag that suppresses both the background notice and the next
 * start's foreground notice, so a rotation goes unreported. The companion object exposes the
 * instance and the last started activity through static accessors.
 */
package com.solravio.lib.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.ui.ApplicationHook
import java.lang.ref.WeakReference

open class BaseApp : Application() {

    /**
     * Set by a stop that happens during a configuration change and read by the next start, so the
     * stop and start around a recreation cancel out.
     */
    private var changingConfig = false
    /**
     * Number of activities between onStart and onStop; it returns to zero only when every started
     * activity has stopped.
     */
    private var startedCount = 0

    private val listeners = mutableListOf<ApplicationHook>()
    private val activityRefs: MutableList<WeakReference<Activity>> = mutableListOf()

    /**
     * Copies the listeners under the lock so callbacks run on a snapshot, and returns null rather
     * than an empty array when there are none.
     */
    fun snapshotListeners(): Array<ApplicationHook>? {
        synchronized(listeners) {
            return if (listeners.size > 0) listeners.toTypedArray() else null
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    fun activityStarted(activity: Activity) {
        // The flag from the preceding stop is passed before it is cleared, so a start that follows
        // a configuration-change stop sends no foreground notice.
        updateForegroundState(true, changingConfig)
        changingConfig = false
        activityRef = WeakReference(activity)
    }

    fun activityStopped(activity: Activity) {
        changingConfig = isChangingConfigurations(activity)
        updateForegroundState(false, changingConfig)
    }


    override fun onCreate() {
        super.onCreate()
        // Set before the callbacks are registered so the static accessors work as soon as any
        // activity starts.
        sApp = this
        registerLifecycleCallbacks()
    }


    fun notifyForeground() {
        snapshotListeners()?.forEach {
            it.onForeground(this)
        }
    }

    fun notifyBackground() {
        snapshotListeners()?.forEach {
            it.onBackground(this)
        }
    }

    fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityRefs.add(WeakReference(activity))
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Removes the first entry whose activity has been collected or equals the
                // destroyed one, then stops scanning.
                val iterator = activityRefs.iterator()
                while (iterator.hasNext()) {
                    val weakRef: WeakReference<Activity>? = iterator.next()
                    val trackedActivity: Activity? = weakRef?.get()
                    if (trackedActivity == null || trackedActivity == activity) {
                        iterator.remove()
                        break
                    }
                }
            }


            override fun onActivityStarted(activity: Activity) {
                activityStarted(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                activityStopped(activity)
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }
        })
    }

    fun updateForegroundState(activityStarted: Boolean, changingConfig: Boolean) {
        if (activityStarted) {
            // Did the app just begin?
            if (startedCount++ == 0 && !changingConfig) {
                // The check reads the count before the increment, so this fires on the step from 0
                // to 1, such as a launch from the home screen.
                notifyForeground()
            }
        } else {
            // Did the app just end?
            if (--startedCount == 0 && !changingConfig) {
                // Pre-decrement, so this fires when the count falls from 1 to 0; in a rotation the
                // stop takes it to 0 and the next start brings it back to 1 with neither notice.
                notifyBackground()
            }
        }
    }


    companion object {
        private lateinit var sApp: Application
        private lateinit var activityRef: WeakReference<Activity>

        @JvmStatic
        fun get(): Application = sApp

        // The other names that callers use for get().
        val app: Application get() = sApp
        val application: Application get() = sApp
        fun app(): Application = sApp
        fun appContext(): Context = sApp
        fun getInstance(): Application = sApp
        fun getContext(): Context = sApp

        /**
         * Returns the activity started most recently, or null once it has been collected; the
         * reference is kept after that activity stops.
         */
        @JvmStatic
        fun getCurrentActivity(): Activity? {
            return activityRef.get()
        }

        private fun isChangingConfigurations(activity: Activity): Boolean {
            return activity.isChangingConfigurations
        }
    }

}
