/*
 * Turns a view's global layout callbacks into an Observable that emits Unit on each layout pass
 * and never completes; disposing it removes the listener from the view tree.
 */
package app.layout

import android.view.View
import android.view.ViewTreeObserver
import com.jakewharton.rxbinding2.internal.Preconditions
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class GlobalLayoutObservable(private val view: View) : Observable<Unit>() {
    override fun subscribeActual(observer: Observer<in Unit>) {
        if (!Preconditions.checkMainThread(observer)) return
        val listener = GlobalLayoutListener(view, observer)
        // The disposable is handed over before registration, so the observer can dispose before
        // any callback arrives.
        observer.onSubscribe(listener)
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    private class GlobalLayoutListener(val view: View, val observer: Observer<in Unit>) : ViewTreeObserver.OnGlobalLayoutListener, MainThreadDisposable() {

        override fun onDispose() {
            view.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }

        override fun onGlobalLayout() {
            if (!isDisposed) {
                observer.onNext(Unit)
            }
        }

    }
}
