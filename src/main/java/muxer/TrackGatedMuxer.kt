package muxer

import android.media.MediaFormat

import java.nio.ByteBuffer

import android.media.MediaCodec

import androidx.annotation.IntDef

/**
 * Starts the wrapped muxer only once both the video and the audio track are added,
 * and stops it once both tracks have ended.
 */
class TrackGatedMuxer(outputPath: String) : Muxer {
    companion object {
        /**
         * Media type tags for addTypedTrack and onTrackEnded, not the indices addTrack returns.
         */
        const val VIDEO_TRACK = 0
        const val AUDIO_TRACK = 1

        /**
         * Checked by lint only; not enforced at run time.
         */
        @IntDef(VIDEO_TRACK, AUDIO_TRACK)
        @Retention(AnnotationRetention.SOURCE)
        annotation class TrackType
    }

    private var isVideoAdded = false
    private var isAudioAdded = false
    private val muxer = MediaMuxerWrapper(outputPath)

    private var isVideoEnded = false
    private var isAudioEnded = false
    var isRunning: Boolean = false
        private set

    override fun setOrientationHint(degrees: Int) {
        muxer.setOrientationHint(degrees)
    }

    override fun isPaused(): Boolean {
        return muxer.isPaused()
    }

    override fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // Samples arriving before the gated start or after stop are dropped silently.
        if (isRunning) {
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo)
        }
    }

    override fun setLocation(latitude: Float, longitude: Float) {
        muxer.setLocation(latitude, longitude)
    }

    override fun isAvailable(): Boolean {
        return muxer.isAvailable()
    }

    /**
     * Only this path sets the added flags; plain addTrack leaves start gated.
     */
    fun addTypedTrack(format: MediaFormat, @TrackType mediaType: Int): Int {
        when (mediaType) {
            VIDEO_TRACK -> isVideoAdded = true
            AUDIO_TRACK -> isAudioAdded = true
        }
        return addTrack(format)
    }

    fun onTrackEnded(@TrackType mediaType: Int) {
        when (mediaType) {
            VIDEO_TRACK -> isVideoEnded = true
            AUDIO_TRACK -> isAudioEnded = true
        }
        // Stops once both types have reported an end, in either order; a muxer that never started
        // or has already stopped is left alone, as MediaMuxer.stop would throw.
        if (isVideoEnded && isAudioEnded && isRunning) {
            stop()
        }
    }

    override fun addTrack(format: MediaFormat): Int {
        return muxer.addTrack(format)
    }

    override fun release() {
        muxer.release()
        isRunning = false
    }

    override fun start() {
        // Does nothing until both tracks are added; callers must call start again then.
        if (isVideoAdded && isAudioAdded) {
            muxer.start()
            isRunning = true
        }
    }

    override fun stop() {
        muxer.stop()
        isRunning = false
    }
}
