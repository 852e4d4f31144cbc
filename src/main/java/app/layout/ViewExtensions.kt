package app.layout

import android.view.View
import androidx.annotation.CheckResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable

/**
 * Emits on each global layout; subscribe on the main thread.
 */
@CheckResult
fun View.globalLayouts(): Observable<Unit> = GlobalLayoutObservable(this)

/**
 * Emits on each click; subscribe on the main thread.
 */
@CheckResult
fun View.clicks(): Observable<Any> = RxView.clicks(this)
