package app.rx

import io.reactivex.Observable as i0_2
import io.reactivex.Observer as p0_2

/**
 * Observable that hands each new observer the current value first, then the later updates.
 */
abstract class ValueObservable<T : Any> : i0_2<T>() {
    abstract fun prepareObserver(observer: p0_2<in T>)
    abstract fun computeValue(): T

    fun listenOnly(): i0_2<T> {
        return ListenerObservable()
    }

    override fun subscribeActual(observer: p0_2<in T>) {
        // prepareObserver runs before the current value is sent, so a new observer gets the
        // current value first and then the later updates.
        prepareObserver(observer)
        observer.onNext(computeValue())
    }

    /** Delivers only the later updates, without the current value. */
    inner class ListenerObservable : i0_2<T>() {

        override fun subscribeActual(observer: p0_2<in T>) {
            prepareObserver(observer)
        }
    }

}
