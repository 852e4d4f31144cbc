package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.solravio.module.dictation.data.model.GWord

/**
 * Diffs two word lists by row id. A change that leaves the shown texts alone gives a payload:
 * 0b10 when only the correct/wrong flag moved (rebind the flag), else 0b01 (rebind the listeners,
 * which hold the word).
 */
class WordsDiffCallback(private val newWords: List<GWord>, private val oldWords: List<GWord>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldWords.size

    override fun getNewListSize() = newWords.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldWords[oldItemPosition].rowId == newWords[newItemPosition].rowId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldWords[oldItemPosition] == newWords[newItemPosition]

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val old = oldWords[oldItemPosition]
        val new = newWords[newItemPosition]
        val shownSame = old.text == new.text && old.voice == new.voice && old.pinyin == new.pinyin &&
            old.meaning == new.meaning && old.ukPhonetic == new.ukPhonetic && old.usPhonetic == new.usPhonetic
        return when {
            !shownSame -> null
            old.flag != new.flag -> 0b10
            else -> 0b01
        }
    }
}
