/*
 * Declares the muxing contract: adding tracks, metadata hints, sample writing, lifecycle control,
 * and pause and availability queries.
 */
package muxer

import android.media.MediaCodec
import android.media.MediaFormat

import java.nio.ByteBuffer

interface Muxer {

    fun setOrientationHint(degrees: Int)

    fun isPaused(): Boolean

    fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    fun setLocation(latitude: Float, longitude: Float)

    /**
     * Returns the index later passed to writeSampleData.
     */
    fun addTrack(format: MediaFormat): Int

    fun isAvailable(): Boolean

    fun release()

    fun start()

    fun stop()
}
