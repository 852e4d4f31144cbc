package app.layout

import android.view.View
import androidx.annotation.CheckResult
import reactive.Observable

/**
 * Emits on each global layout; subscribe on the main thread.
 */
@CheckResult
fun View.globalLayouts(): Observable<Unit> = GlobalLayoutObservable(this)
