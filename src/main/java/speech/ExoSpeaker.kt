/*
 * Plays speech audio from files or URIs through one ExoPlayer at a time, and tracks playback with
 * its own state codes. Public calls post their work to the GExecutor scope. There, playUri runs
 * stopPlayer, buildPlayer and startPlayer in that order, so each new playback tears down the
 * previous player first. Every load goes through SpeechCacheFactory, a disk cache keyed by TTS
 * query parameters, which preCacheWord can fill ahead of time. The player's end and error
 * callbacks and the object's own steps all pass through setState, which reports changes to the
 * state listener and posts the caller's start, complete and stop callbacks to the main thread.
 */
package speech

import android.net.Uri
import androidx.annotation.IntDef
import app.executor.GExecutor
import app.util.Logger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.solravio.lib.base.BaseApp
import java.io.File
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ExoSpeaker : Player.Listener {
    /**
     * Limits annotated ints to the eight STATE_ codes at lint time; SOURCE retention keeps the
     * annotation out of the compiled class.
     */
    @IntDef(
        STATE_IDLE,
        STATE_INITIALIZED,
        STATE_PREPARED,
        STATE_STARTED,
        STATE_PAUSED,
        STATE_COMPLETED,
        STATE_STOPPED,
        STATE_ERROR
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class PlayerStateDef

    private val tag = ExoSpeaker::class.java.simpleName
    /**
     * Null before the first build and after stopPlayer; every call on it uses ?., so steps on a
     * null player are skipped without error.
     */
    private var player: ExoPlayer? = null

    /**
     * Callbacks of the current playback, replaced by each startPlayer call even when its state
     * check then refuses to play.
     */
    private var onStart: (() -> Unit)? = null
    private var onComplete: (() -> Unit)? = null
    private var onStop: (() -> Unit)? = null

    /**
     * Called as (new state, old state) on the thread that runs setState, before the state field
     * changes.
     */
    private var stateListener: ((Int, Int) -> Unit)? = null

    /**
     * The object's own bookkeeping: PREPARED and STARTED are set right after prepare and play are
     * called, not when ExoPlayer reports it is ready, since prepare only starts loading.
     */
    @PlayerStateDef
    private var state = STATE_IDLE

    private val scope: GExecutor = GExecutor.create(tag)


    /**
     * Only STATE_ENDED changes the object's state, to COMPLETED, which fires onComplete; idle,
     * buffering and ready are only logged.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE,
            Player.STATE_BUFFERING,
            Player.STATE_READY -> {
                Logger.d(tag, "onPlaybackStateChanged, state = $playbackState")
            }

            Player.STATE_ENDED -> {
                Logger.d(tag, "onPlaybackStateChanged, STATE_ENDED Received!")
                setState(STATE_COMPLETED)
            }
        }
    }

    /**
     * Moves to ERROR without firing any callback; ERROR is one of the states stopPlayer accepts,
     * so a later stop or playUri still releases this player.
     */
    override fun onPlayerError(error: PlaybackException) {
        setState(STATE_ERROR)
        Logger.e(tag, error)
    }

    fun playFile(
        file: File,
        speed: Float = 1.0f,
        onStart: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onStop: (() -> Unit)? = null
    ) {
        playUri(
            uri = Uri.fromFile(file),
            onStart = onStart,
            onComplete = onComplete,
            onStop = onStop,
            speed = speed,
        )
    }

    /**
     * Plays at speed 1.0 with onSuccess as onComplete and onError as onStop, so onError runs on
     * any stop from an active state, while a player error itself fires no callback.
     */
    fun start(file: File, onStart: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) =
        playFile(file, onStart = onStart, onComplete = onSuccess, onStop = onError)

    /**
     * Downloads the whole resource into the shared cache under the same key playback would use, so
     * a later playUri with the same text and voice parameters reads from disk. It runs through
     * scope.launch rather than launchSerial, CacheWriter.cache blocks until the download is done,
     * and failures are only logged.
     */
    fun preCacheWord(uri: Uri) {
        scope.launch {
            try {
                val cacheDataSource = SpeechCacheFactory.instance.createDataSource()
                val dataSpec = DataSpec(uri)
                // The cast holds because createDataSource builds a CacheDataSource; the null
                // buffer lets CacheWriter allocate its own, and the progress listener only logs.
                val cachedWriter =
                    CacheWriter(
                        cacheDataSource as CacheDataSource,
                        dataSpec,
                        null
                    ) { requestLength, bytesCached, newBytesCached ->
                        Logger.d(
                            tag,
                            "preCacheWord, requestLength = $requestLength, bytesCached = $bytesCached, newBytesCached = $newBytesCached"
                        )
                    }
                cachedWriter.cache()
            } catch (e: Exception) {
                Logger.e(tag, e)
            }
        }
    }

    fun pause() {
        scope.launchSerial {
            pausePlayer()
        }
    }

    /**
     * Leaves state unchanged, so it does not by itself let startPlayer play.
     */
    fun createPlayer() {
        scope.launchSerial {
            buildPlayer()
        }
    }

    fun stop() {
        scope.launchSerial {
            stopPlayer()
        }
    }

    fun setStateListener(listener: ((Int, Int) -> Unit)?) {
        stateListener = listener
    }

    /**
     * Example: playing B while A is STARTED runs stopPlayer (STARTED to STOPPED, which posts
     * onStop, then IDLE), builds a new player, and startPlayer then moves IDLE through INITIALIZED
     * and PREPARED to STARTED.
     */
    fun playUri(
        uri: Uri,
        speed: Float = 1.0f,
        onStart: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onStop: (() -> Unit)? = null,
    ) {
        scope.launchSerial {
            stopPlayer()
            buildPlayer()
            startPlayer(uri, speed, onStart, onComplete, onStop)
        }
    }

    private fun startPlayer(
        uri: Uri,
        speed: Float = 1.0f,
        onStart: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onStop: (() -> Unit)? = null
    ) {
        Logger.d(tag, "start()")
        Logger.d(tag, "Uri = $uri")

        // Stored before the state check, so a refused start still replaces the callbacks of the
        // playback in progress.
        this.onStart = onStart
        this.onComplete = onComplete
        this.onStop = onStop
        try {
            player?.setMediaItem(MediaItem.fromUri(uri))
            player?.setPlaybackSpeed(speed)
            // Playback begins only from IDLE, which stopPlayer reaches only from PREPARED,
            // STARTED, PAUSED, COMPLETED or ERROR.
            if (state == STATE_IDLE) {
                setState(STATE_INITIALIZED)

                Logger.d(tag, "mediaPlayer.prepare()")
                player?.prepare()

                setState(STATE_PREPARED)

                // With repeat off the item plays once, and ExoPlayer reports STATE_ENDED, which
                // onPlaybackStateChanged turns into COMPLETED.
                player?.repeatMode = Player.REPEAT_MODE_OFF
                Logger.d(tag, "mediaPlayer.seekTo(0)")
                player?.seekTo(0)

                Logger.d(tag, "mediaPlayer.play()")
                player?.play()

                setState(STATE_STARTED)
            } else {
                Logger.w(tag, "${stateName(state)} => PLAYER_STATE_INITIALIZED")
            }
        } catch (e: Exception) {
            Logger.e(tag, e)
        }
    }

    private fun buildPlayer() {
        // A player that createPlayer built and no start has used yet is released, not dropped.
        player?.removeListener(this)
        player?.release()
        // Each item loads through ProgressiveMediaSource over the cache factory; the speech audio
        // attributes are passed with handleAudioFocus false, so the player takes no audio focus.
        val mPlayer = ExoPlayer.Builder(BaseApp.application)
            .setMediaSourceFactory(
                ProgressiveMediaSource.Factory(SpeechCacheFactory.instance)
            )
            .setLoadControl(DefaultLoadControl())
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                    .build(),
                false
            )
            .build()
        // Registered here and removed in stopPlayer or the next build, so only the current player
        // drives onPlaybackStateChanged and onPlayerError.
        mPlayer.addListener(this)
        Logger.d(tag, "mediaPlayer.new()")
        player = mPlayer
    }

    private fun pausePlayer() {
        // Only STARTED pauses; from any other state the call is logged and ignored.
        Logger.d(tag, "pause()")
        if (state == STATE_STARTED) {
            Logger.d(tag, "mediaPlayer.pause()")
            player?.pause()
            setState(STATE_PAUSED)
        } else {
            Logger.w(tag, "${stateName(state)} => PLAYER_STATE_STARTED")
        }
    }

    private fun stopPlayer() {
        // Accepts PREPARED, STARTED, PAUSED, COMPLETED and ERROR, but not IDLE, INITIALIZED or
        // STOPPED. It fires onStop through STOPPED, releases and drops the player, and ends in
        // IDLE so that startPlayer can run again.
        Logger.d(tag, "stop()")
        if (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED || state == STATE_ERROR) {
            Logger.d(tag, "mediaPlayer.stop()")
            player?.stop()
            setState(STATE_STOPPED)
            Logger.d(tag, "mediaPlayer.release()")
            player?.release()
            player?.removeListener(this)
            player = null
            setState(STATE_IDLE)
        } else {
            Logger.w(tag, "${stateName(state)} => PLAYER_STATE_STOPPED")
        }
    }

    private fun setState(@PlayerStateDef value: Int) {
        // Notifies the listener and posts a callback before writing the new value, so
        // stateName(state) in the log still shows the old state. The posted coroutines read
        // onStart, onComplete or onStop only when they run on the main thread, so they see
        // whatever startPlayer stored last.
        stateListener?.invoke(value, state)
        Logger.d(tag, "${stateName(state)} ==> ${stateName(value)}")
        when (value) {
            STATE_STARTED -> GlobalScope.launch(Dispatchers.Main) {
                Logger.d(tag, "onStartFunc = $onStart call")
                onStart?.invoke()
            }

            STATE_COMPLETED -> GlobalScope.launch(Dispatchers.Main) {
                Logger.d(tag, "onCompleteFunc = $onComplete call")
                onComplete?.invoke()
            }

            STATE_STOPPED -> GlobalScope.launch(Dispatchers.Main) {
                Logger.d(tag, "onStopFunc = $onStop call")
                onStop?.invoke()
            }
        }
        state = value
    }

    /**
     * Any int outside 0 to 7 maps to UNKNOWN.
     */
    fun stateName(@PlayerStateDef state: Int) = when (state) {
        STATE_IDLE -> "PLAYER_STATE_IDLE"
        STATE_INITIALIZED -> "PLAYER_STATE_INITIALIZED"
        STATE_PREPARED -> "PLAYER_STATE_PREPARED"
        STATE_STARTED -> "PLAYER_STATE_STARTED"
        STATE_PAUSED -> "PLAYER_STATE_PAUSED"
        STATE_COMPLETED -> "PLAYER_STATE_COMPLETED"
        STATE_STOPPED -> "PLAYER_STATE_STOPPED"
        STATE_ERROR -> "PLAYER_STATE_ERROR"
        else -> "UNKNOWN"
    }

    /**
     * DataSource factory that wraps upstream loads in a disk cache; the private constructor leaves
     * instance as the only way to reach it.
     */
    class SpeechCacheFactory private constructor() : DataSource.Factory {
        companion object {
            private const val CACHE_NAME = "exo_tts_cache"
            /**
             * 100 MiB, or 104,857,600 bytes; beyond this the evictor drops the least recently used
             * spans.
             */
            private const val MAX_CACHE_BYTES = 100 * 1024 * 1024L
            /**
             * Largest file CacheDataSink writes per span: a 5 MiB response is stored as files of
             * 2, 2 and 1 MiB.
             */
            private const val CHUNK_SIZE = 2 * 1024 * 1024L

            val instance by lazy { SpeechCacheFactory() }

            /**
             * Lazy and shared, since SimpleCache locks its folder and a second instance on the
             * same folder throws; the database provider holds the cache index.
             */
            private val cache by lazy {
                SimpleCache(
                    File(BaseApp.application.cacheDir, CACHE_NAME),
                    LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
                    StandaloneDatabaseProvider(BaseApp.application)
                )
            }

            /**
             * A getter, not lazy: each createDataSource gets a new DefaultDataSource, which reads
             * file, asset and content URIs itself and passes other schemes, such as http, to the
             * SpeechDataSource.
             */
            private val upstreamDataSource get() = run {
                val dataSource = SpeechDataSource.Factory().createDataSource()
                DefaultDataSource(BaseApp.application, dataSource)
            }

            // Keys TTS requests by their query parameters; other URIs use the full URI string.
            private val cacheKeyFactory by lazy {
                CacheKeyFactory { dataSpec: DataSpec ->
                    val uri = dataSpec.uri

                    val text = uri.getQueryParameter("text")
                    val voice = uri.getQueryParameter("voice")
                    val targetFormat = uri.getQueryParameter("format")
                    val sampleRate = uri.getQueryParameter("sample_rate")
                    val volume = uri.getQueryParameter("volume")
                    val speechRate = uri.getQueryParameter("speech_rate")
                    val pitchRate = uri.getQueryParameter("pitch_rate")

                    // Example: ?text=hi&voice=a gives
                    // text:hi-voice:a-format:null-sample_rate:null-volume:null-speech_rate:null-pitch_rate:null,
                    // since missing parameters print as null. Host, path and parameter order are
                    // ignored, so the same parameters on two hosts share one entry.
                    val cacheKey = if (text.isNullOrEmpty()) {
                        uri.toString()
                    } else {
                        "text:$text-voice:$voice-format:$targetFormat-sample_rate:$sampleRate-volume:$volume-speech_rate:$speechRate-pitch_rate:$pitchRate"
                    }

                    Logger.d(tag, "cachedKeyFactory, uri = $uri")
                    Logger.d(tag, "cachedKeyFactory, key = $cacheKey")

                    cacheKey
                }
            }
        }

        /**
         * Cache hits are read with FileDataSource, while misses come from upstream and are written
         * through CacheDataSink. FLAG_BLOCK_ON_CACHE makes a read wait while another source, such
         * as a preCacheWord write, holds the same key. FLAG_IGNORE_CACHE_ON_ERROR sends the rest
         * of a request straight to upstream after a cache error.
         */
        override fun createDataSource(): DataSource {
            return CacheDataSource(
                cache,
                upstreamDataSource,
                FileDataSource(),
                CacheDataSink(cache, CHUNK_SIZE),
                CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                object : CacheDataSource.EventListener {
                    override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                        Logger.d(
                            tag,
                            "cacheSizeBytes = $cacheSizeBytes, cachedBytesRead = $cachedBytesRead"
                        )
                    }

                    override fun onCacheIgnored(reason: Int) {
                        Logger.d(tag, "onCacheIgnored -> reason = $reason")
                    }
                },
                cacheKeyFactory
            )
        }
    }

    /**
     * Values must stay 0 to 7 to match PlayerStateDef and stateName.
     */
    const val STATE_IDLE = 0x00
    const val STATE_INITIALIZED = 0x01
    const val STATE_PREPARED = 0x02
    const val STATE_STARTED = 0x03
    const val STATE_PAUSED = 0x04
    const val STATE_COMPLETED = 0x05
    const val STATE_STOPPED = 0x06
    const val STATE_ERROR = 0x07

}
