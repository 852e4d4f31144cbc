package mediacodec

import android.media.MediaCodec
import android.os.Build
import app.util.Logger
import java.nio.ByteBuffer

const val TAG = "MediaCodecExt"

// 定义一个常量，表示获取输入缓冲区或输出缓冲区的超时时间
private const val TIMEOUT_US = 0L

/**
 * 扩展函数：安全地获取 MediaCodec 的输入缓冲区索引
 * 如果获取过程中发生暂时性编解码异常，则刷新后返回 -1 以便重试；其他异常照样抛出
 *
 * @return 输入缓冲区的索引，如果发生暂时性异常则返回 -1
 */
private fun MediaCodec.safeDequeueInputBuffer() :Int{
    try {
        return this.dequeueInputBuffer(TIMEOUT_US)
    } catch (e: IllegalStateException) {
        when (e) {
            is MediaCodec.CodecException -> handleCodecException(this, e)
        }
        // 只有暂时性错误（已刷新缓冲区）值得重试；已停止或出错的编解码器把异常抛给调用方
        if ((e as? MediaCodec.CodecException)?.isTransient != true) throw e
    }
    return MediaCodec.INFO_TRY_AGAIN_LATER
}


/**
 * 处理输出缓冲区的扩展函数
 *
 * @param signalEndOfStream 是否需要发送结束信号
 * @param onOutputFormatChanged 当输出格式发生变化时的回调，可为空
 * @param onBufferAvailable 当有可用缓冲区时的回调，参数分别是输出缓冲区和缓冲区信息
 */
internal fun MediaCodec.drainOutput(
    signalEndOfStream: Boolean, // 是否发送结束信号
    onOutputFormatChanged: (() -> Unit)?,
    onBufferAvailable: ((ByteBuffer, MediaCodec.BufferInfo) -> Unit)?,
    hasSignaledEndOfStream: Boolean = false // 是否已经发送过结束信号
) {
    // hasSignaledEndOfStream keeps the end signal from being sent twice across calls.
    if (signalEndOfStream && !hasSignaledEndOfStream) {
        signalEndOfInputStream()
    }

    val encodeBufferInfo = MediaCodec.BufferInfo()

    var shouldContinue: Boolean
    // The loop ends after one real buffer or a format change; only INFO_TRY_AGAIN_LATER with an
    // end signal repeats, waiting for the codec's remaining output.
    do {
        val outputIndex = this.safeDequeueOutputBuffer(encodeBufferInfo)
        shouldContinue = false

        if (outputIndex < 0) {
            shouldContinue = handleSpecialOutputIndex(
                encoder = this,
                outputIndex = outputIndex,
                signalEndOfStream = signalEndOfStream,
                onOutputFormatChanged = onOutputFormatChanged
            )
        } else {
            this.getOutputBuffer(outputIndex)?.apply {
                // Limits the view to valid bytes, e.g. offset 4 and size 100 give position 4,
                // limit 104.
                position(encodeBufferInfo.offset)
                limit(encodeBufferInfo.offset + encodeBufferInfo.size)

                onBufferAvailable?.also { it(this, encodeBufferInfo) }
            }
            // The callback must be done with the buffer here, since release returns it to the
            // codec.
            this.releaseOutputBuffer(outputIndex, false)

            Logger.i(TAG, "dequeueOutputBuffer, " +
                    "outputIndex = $outputIndex, " +
                    "bufferInfo.offset = ${encodeBufferInfo.offset}, " +
                    "bufferInfo.size = ${encodeBufferInfo.size}"
            )
        }
    } while (shouldContinue)
}

private fun handleSpecialOutputIndex(
    encoder: MediaCodec,
    outputIndex: Int,
    signalEndOfStream: Boolean,
    onOutputFormatChanged: (() -> Unit)?
): Boolean {
    return when (outputIndex) {
        MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
            onOutputFormatChanged?.invoke()
            false
        }

        MediaCodec.INFO_TRY_AGAIN_LATER -> {
            // 仅在结束信号模式下继续等待剩余输出
            signalEndOfStream
        }
        else -> {
            Logger.e(TAG, "handleValidIndex, outputIndex = $outputIndex")
            false
        }
    }
}

private fun MediaCodec.safeDequeueOutputBuffer(
    bufferInfo: MediaCodec.BufferInfo,
): Int {
    // INFO_TRY_AGAIN_LATER is returned after a transient codec error (flushed), so callers treat
    // it like an empty queue; a stopped or failed codec throws on to the caller.
    val outputIndex = try {
        dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
    } catch (e: IllegalStateException) {
        Logger.e(TAG, "Dequeue output buffer error: IllegalStateException")

        if (e is MediaCodec.CodecException) {
            handleCodecException(this, e)
        }
        if ((e as? MediaCodec.CodecException)?.isTransient != true) throw e
        MediaCodec.INFO_TRY_AGAIN_LATER
    }
    // outputIndex 包含的状态码如下：
    //
    // outputIndex = -1，表示当前没有可用的输出缓冲区
    // outputIndex = -2，表示输出格式发生变化
    /**
     * 当 outputIndex >= 0, 表示输出缓冲区的索引
     */

    Logger.d(TAG, "dequeueOutputBufferIndex, outputIndex = $outputIndex")

    return outputIndex
}


/**
 * 安全地将数据送入 MediaCodec 进行处理的扩展函数
 *
 * @param data 需要送入编码器的字节数据，如果为 null，则表示数据已发送完毕
 * @param size 实际有效数据的大小，仅当 data 不为 null 时有效
 * @param timeStamp 数据的时间戳
 */
internal fun MediaCodec.queueInputData(
    data: ByteArray?,
    size: Int,
    timeStamp: Long
) {
    var shouldRetry = false

    do {
        shouldRetry = false
        // 安全地从编码器获取一个可用的输入缓冲区索引
        // 该方法可能因状态为非Running而抛出IllegalStateException，需要进行异常处理
        val inputIndex = this.safeDequeueInputBuffer()

        when (inputIndex) {
            // 成功获取到输入缓冲区索引，进入数据处理流程
            in 0..Int.MAX_VALUE -> {
                val inputBuffer: ByteBuffer? = this.getInputBuffer(inputIndex)
                // Clearing first makes writes start at 0, matching the offset passed to
                // queueInputBuffer.
                inputBuffer?.clear()

                if (data != null) {
                    inputBuffer?.put(data, 0, size)
                    this.queueInputBuffer(inputIndex, 0, size, timeStamp, 0)
                    Logger.i(TAG, "enqueueInputBuffer() inputIndex = $inputIndex， byteArray.size = ${data.size}, count = $size")
                } else {
                    // 数据已发送完毕
                    Logger.w(TAG, "send BUFFER_FLAG_END_OF_STREAM")
                    // An empty buffer carrying only the end-of-stream flag ends input.
                    this.queueInputBuffer(
                        inputIndex,
                        0,
                        0,
                        timeStamp,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                }
            }
            // 表示当前没有可用的输入缓冲区
            MediaCodec.INFO_TRY_AGAIN_LATER -> {
                // Zero timeout makes this spin until a buffer frees; a transient codec error also
                // surfaces as INFO_TRY_AGAIN_LATER and retries.
                shouldRetry = true
            }
            // 其他情况，一般不用处理
            else -> {}
        }
    } while (shouldRetry)
}

private fun handleCodecException(
    mediaCodec: MediaCodec,
    e: MediaCodec.CodecException
) {
    // 补充异常处理日志
    if (e.isTransient) {
        Logger.e(TAG, "暂时性问题，刷新缓冲区再继续编码")
        mediaCodec.flush()
    } else if (e.isRecoverable) {
        Logger.e(TAG, "编码异常，编码器无法继续进行")
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Logger.e(TAG, "编码错误码 - error code: ${e.errorCode}")
    }
}
