/*
 * Callbacks for a dictation session's start, its end and each batch of recognized words.
 */
package app.dictation

interface DictationListener {
    fun onStart()
    fun onEnd()
    fun onWordsRecognized(words: List<String>)
}
