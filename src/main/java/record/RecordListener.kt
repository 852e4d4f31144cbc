package record

import frame.Timestamp

/** Follows a recording: its start, its progress and its failure. */
interface RecordListener {
    fun onRecordProgress(timeStamp: Timestamp)

    fun onRecordError(error: Int, e: Exception)

    fun onRecordStart()
}
