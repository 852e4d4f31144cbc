/*
 * Wraps an Android MediaMuxer that writes MPEG-4 to the given path and forwards each Muxer call to
 * it after a debug log. isPaused and isAvailable keep no state and report a constant false.
 * Callers follow MediaMuxer's order: addTrack, then start, then writeSampleData, then stop and
 * release.
 */
package muxer

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer

import app.util.Logger

import java.nio.ByteBuffer

open class MediaMuxerWrapper (outputPath: String) : Muxer {

    private var muxer: MediaMuxer? = null

    /**
     * A failed constructor is only logged; muxer stays null and later calls do nothing, except
     * addTrack, which throws.
     */
    init {
        try {
            muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } catch (e: Exception) {
            Logger.error(TAG, e)
        }
    }

    /**
     * MediaMuxer takes the orientation only before start, and only 0, 90, 180 or 270 degrees.
     */
    override fun setOrientationHint(degrees: Int) {
        Logger.debug(TAG, "setOrientationHint() degrees = $degrees")
        muxer?.setOrientationHint(degrees)
    }

    override fun isPaused(): Boolean {
        return false
    }

    override fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // The logged byte count is bufferInfo.size, the valid payload length, not the buffer's
        // capacity.
        Logger.debug(TAG, "writeSampleData: trackIndex = $trackIndex, byteBuf.size = ${bufferInfo.size}, " +
            " bufferInfo.timeUs = ${bufferInfo.presentationTimeUs}")
        muxer?.writeSampleData(trackIndex, byteBuf, bufferInfo)
    }

    override fun setLocation(latitude: Float, longitude: Float) {
        Logger.debug(TAG, "setLocation() latitude = $latitude, longitude = $longitude")
        muxer?.setLocation(latitude, longitude)
    }

    override fun isAvailable(): Boolean {
        return false
    }

    override fun addTrack(format: MediaFormat): Int {
        Logger.debug(TAG, "addTrack(), format = $format")
        // The returned index is what writeSampleData needs as trackIndex.
        return muxer?.addTrack(format) ?: throw IllegalArgumentException("mediaMuxer must not be null.")
    }

    override fun release() {
        Logger.debug(TAG, "release()")
        muxer?.release()
    }

    override fun start() {
        Logger.debug(TAG, "start()")
        muxer?.start()
    }

    override fun stop() {
        Logger.debug(TAG, "stop()")
        muxer?.stop()
    }

    companion object {
        /**
         * Shared tag for every log call in this class.
         */
        const val TAG = "GMuxer"
    }
}
