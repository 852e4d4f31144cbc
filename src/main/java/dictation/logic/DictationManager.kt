/*
 * Runs a dictation session: a word list becomes a playlist, in a shuffled order when configured
 * (using a stored seed) and otherwise unchanged, and each word is spoken twice before a countdown
 * leads on to the next. Control runs prepare, then startPlayback, an optional start-delay
 * countdown, doNext, doSpeech, advanceToNext and the interval countdown back into doNext, until
 * the index passes the end of the playlist. Chainable setters register callbacks that push out
 * state changes, the current word with the two after it, countdown ticks and completion. The
 * countdown emits on an Rx io scheduler while speech steps run on the executor, so callbacks can
 * arrive on either.
 */
package dictation.logic

import app.executor.GExecutor
import app.util.Logger
import io.reactivex.Observable
import com.solravio.module.dictation.data.model.GWord
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.delay
import speech.GSpeaker

class DictationManager {

    private var intervalSeconds: Int = 0
    private var startDelaySeconds: Int = 0
    private var randomOrder: Boolean = false
    var seed: Int = 0
        private set
    private var prepared: Boolean = false
    private var timer: Disposable? = null
    private var onTimerTick: ((Int, Int) -> Unit)? = null
    private var onWordChanged: ((GWord?, GWord?, GWord?, Int, Int) -> Unit)? = null
    private var onWordProgress: ((Int, Int) -> Unit)? = null
    private var onFinished: (() -> Unit)? = null
    private var onStateChanged: ((Int) -> Unit)? = null
    var state = STATE_IDLE
        private set
    private var manual = false

    private var executor: GExecutor? = GExecutor.create("DictationStrategy")

    /**
     * Starts at Int.MIN_VALUE, so all three looked-up words are null until prepare sets it. The
     * setter republishes the word window on every assignment, even when the value is unchanged.
     */
    private var currentIndex = Int.MIN_VALUE
        set(value) {
            if (field != value) {
                field = value
            }
            notifyWindowChanged()
        }

    /** Reports the current word and the two following it. */
    private fun notifyWindowChanged() {
        // Example: after prepare, currentIndex is -1, so the current word is null, the next is
        // playlist[0] and the one after is playlist[1]. At the last index of a three-word list,
        // only the current word is non-null.
        val nextIndex = currentIndex + 1
        val secondNextIndex = currentIndex + 2

        val currWord = playlist.getOrNull(currentIndex)
        val nextWord = playlist.getOrNull(nextIndex)
        val secondNextWord = playlist.getOrNull(secondNextIndex)

        onWordChanged?.invoke(currWord, nextWord, secondNextWord, playlist.size, currentIndex)
    }

    private val words: MutableList<GWord> = mutableListOf()
    val playlist: MutableList<GWord> = mutableListOf()

    fun setIntervalSeconds(second: Int): DictationManager {
        intervalSeconds = second
        return this
    }

    fun setManual(value: Boolean): DictationManager {
        manual = value
        return this
    }

    fun setOnFinished(callback: (() -> Unit)?): DictationManager {
        // Setting this callback also halts any running countdown, so the pending automatic advance
        // is dropped.
        cancelTimer()
        onFinished = callback
        return this
    }

    fun setOnProgress(callback: ((Int, Int) -> Unit)?): DictationManager {
        onTimerTick = callback
        return this
    }

    fun setOnWordChanged(callback: ((GWord?, GWord?, GWord?, Int, Int) -> Unit)?): DictationManager {
        onWordChanged = callback
        return this
    }

    fun setOnWordProgress(callback: ((Int, Int) -> Unit)?): DictationManager {
        onWordProgress = callback
        return this
    }

    /** Notify when state changes */
    fun setOnStateChanged(callback: ((Int) -> Unit)?): DictationManager {
        onStateChanged = callback
        return this
    }

    fun configure(randomOrder: Boolean): DictationManager {
        prepared = false
        this.randomOrder = randomOrder
        // The millisecond clock is truncated to Int. prepare and setWords both shuffle with this
        // seed, so the same seed and words give the same order.
        this.seed = System.currentTimeMillis().toInt()
        return this
    }

    fun prepare(): DictationManager {
        // The playlist is rebuilt only after configure or setStartDelaySeconds has cleared
        // prepared. Rebuilding resets the index to -1, so the first doNext lands on 0.
        if (!prepared) {
            playlist.clear()
            if (randomOrder) {
                val random = Random(seed)
                val shuffled = words.shuffled(random)
                playlist.addAll(shuffled)
            } else {
                playlist.addAll(words)
            }
            currentIndex = -1
            setState(STATE_READY)
            prepared = true
        }
        return this
    }

    fun setIndexBefore(index: Int) {
        // doNext increments before it speaks, so setIndexBefore(3) stores 2 and the next word
        // spoken is playlist[3].
        currentIndex = index - 1
    }

    fun setWords(words: List<GWord>): DictationManager {
        this.words.clear()
        this.words.addAll(words)
        // When already prepared, the playlist is rebuilt with the same seed while currentIndex
        // keeps its position.
        if (prepared) {
            playlist.clear()
            if (randomOrder) {
                val random = Random(seed)
                val shuffled = words.shuffled(random)
                playlist.addAll(shuffled)
            } else {
                playlist.addAll(words)
            }
        }
        return this
    }

    private fun setState(state: Int) {
        this.state = state
        onStateChanged?.invoke(state)
    }

    fun startPlayback() {
        executor?.launch {
            // The exception is thrown inside the launched task, not to the caller of
            // startPlayback.
            if (!prepared) {
                Logger.error(TAG, "Not ready!!!")
                throw RuntimeException("Not ready!!!")
            }
            cancelTimer()
            // With a start delay, the first word plays only after that countdown ends. The state
            // becomes PLAYING once the countdown or first step has been scheduled.
            if (startDelaySeconds > 0) {
                startTimer(startDelaySeconds, onTimerTick) { doNext() }
            } else {
                doNext()
            }
            setState(STATE_PLAYING)
        }
    }

    private fun startTimer(total: Int, onTick: ((Int, Int) -> Unit)? = null, onEnd: (() -> Unit)? = null) {
        // A tick fires every DELAY_MS. Example: with total 3, tick 20 gives 1.0 s elapsed, so 2
        // seconds remain and progress is 33. Tick 60 reaches 100, which runs onEnd and disposes
        // the timer.
        timer = Observable.interval(DELAY_MS, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).doOnNext { ticks ->
            val seconds = (ticks * DELAY_MS).toFloat() / 1000
            val progress = seconds / total * 100
            onTick?.invoke(total - seconds.toInt(), progress.toInt())
            if (progress >= 100f) {
                onEnd?.invoke()
                cancelTimer()
            }
        }.subscribe()
    }

    private fun cancelTimer() {
        if (timer?.isDisposed() == false) {
            timer?.dispose()
            timer = null
        }
    }

    private fun advanceToNext() {
        cancelTimer()
        // After the last word, completion is reported instead of starting another countdown. In
        // manual mode playback pauses after a word, and resuming is left to the caller.
        if (currentIndex + 1 >= playlist.size) {
            onFinished?.invoke()
            setState(STATE_FINISHED)
        } else {
            if (currentIndex >= 0 && manual) {
                pause()
            } else {
                startTimer(intervalSeconds, onTimerTick) { doNext() }
            }
        }
    }

    fun stop() {
        // Dropping queued executor work keeps an already scheduled doNext from running after the
        // stop.
        executor?.clearPendingCallbacks()
        playlist.clear()
        cancelTimer()
        setState(STATE_STOPPED)
    }

    fun markStopped() {
        setState(STATE_STOPPED)
    }

    private fun doNext() {
        executor?.launch {
            cancelTimer()
            // The increment goes through the setter, so listeners get the new window before the
            // word is spoken.
            currentIndex += 1
            if (currentIndex >= playlist.size) {
                setState(STATE_FINISHED)
                onFinished?.invoke()
            } else {
                val word = playlist[currentIndex]
                doSpeech(word) {
                    // A pause while the word was spoken holds here; resuming plays the next word.
                    if (state != STATE_PAUSED) advanceToNext()
                    // This is reported after advanceToNext, which may already have set
                    // STATE_FINISHED for the last word.
                    onWordProgress?.invoke(playlist.size, currentIndex)
                }
            }
        }
    }

    /** Speaks the word twice, 500 ms apart, then calls [onEnd]. */
    private suspend fun doSpeech(word: GWord, onEnd: (() -> Unit)? = null) {
        GSpeaker.speakWord(
            word, onDone = {
                Logger.debug(TAG, "doSpeech word = $word 1 done")
                executor?.launch {
                    // The pause between the two readings runs as a coroutine delay on the
                    // executor, not on the speech callback's thread.
                    delay(500)
                    GSpeaker.speakWord(word, onDone = {
                        Logger.debug(TAG, "doSpeech word = $word 2 done")
                        onEnd?.invoke()
                    })
                }
            }
        )
    }

    fun pause() {
        cancelTimer()
        // Clearing pending executor tasks drops a queued doNext, so pausing during a step keeps
        // the index from advancing.
        executor?.clearPendingCallbacks()
        setState(STATE_PAUSED)
    }

    fun setStartDelaySeconds(second: Int): DictationManager {
        startDelaySeconds = second
        // Clearing prepared makes the next prepare rebuild the playlist and reset the index.
        prepared = false
        return this
    }

    /**
     * Gives the index that the next doNext will speak.
     */
    val nextIndex: Int get() {
        return currentIndex + 1
    }

    @JvmName("playlistOf")
    fun getPlaylist(): List<GWord> {
        return playlist
    }

    @JvmName("seedOf")
    fun getSeed(): Int {
        return seed
    }

    @JvmName("stateOf")
    fun getState(): Int {
        return state
    }

    companion object {
        const val TAG = "DictationManager"

        /**
         * This is the countdown tick period, which sets the resolution of the seconds and progress
         * passed to onTimerTick.
         */
        const val DELAY_MS = 50L

        /**
         * These are the values passed to onStateChanged and held in state.
         */
        const val STATE_IDLE = 0
        const val STATE_READY = 1
        const val STATE_PLAYING = 2
        const val STATE_PAUSED = 3
        const val STATE_BUFFERING = 4
        const val STATE_FINISHED = 5
        const val STATE_STOPPED = 6

        @Retention(AnnotationRetention.SOURCE)
        annotation class SourceRetained
    }
}
