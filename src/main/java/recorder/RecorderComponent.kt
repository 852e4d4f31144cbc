package recorder

import record.RecordEndCallback
import record.RecordListener

/**
 * The camera's video recorder. Video recording is not built: a start is refused through the
 * listener's error, so nothing is ever recording.
 */
class RecorderComponent {

    fun isRecording(): Boolean = false

    fun start(listener: RecordListener?) {
        listener?.onRecordError(ERROR_UNAVAILABLE, UnsupportedOperationException("video recording is not available"))
    }

    fun stop(callback: RecordEndCallback?) {
    }

    fun release() {
    }

    companion object {
        const val ERROR_UNAVAILABLE = 1
    }
}
