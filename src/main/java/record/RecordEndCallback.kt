package record

/** Told where a finished recording was written. */
interface RecordEndCallback {
    fun onRecordEnd(output: String)
}
