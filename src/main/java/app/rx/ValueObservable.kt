package app.rx

import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Observable that hands each new observer the current value first, then the later updates.
 */
abstract class ValueObservable<T : Any> : Observable<T>() {
    abstract fun prepareObserver(observer: Observer<in T>)
    abstract fun computeValue(): T

    fun listenOnly(): Observable<T> {
        return ListenerObservable()
    }

    override fun subscribeActual(observer: Observer<in T>) {
        // prepareObserver runs before the current value is sent, so a new observer gets the
        // current value first and then the later updates.
        prepareObserver(observer)
        observer.onNext(computeValue())
    }

    /** Delivers only the later updates, without the current value. */
    inner class ListenerObservable : Observable<T>() {

        override fun subscribeActual(observer: Observer<in T>) {
            prepareObserver(observer)
        }
    }

}
