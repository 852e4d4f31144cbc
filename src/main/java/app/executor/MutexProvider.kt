/*
 * Returns a new unlocked Mutex on each call, for lazy initialisation.
 */
package app.executor

import kotlinx.coroutines.sync.Mutex

internal object MutexProvider: (() -> Mutex) {
    override fun invoke(): Mutex {
        return Mutex(false)
    }

}
