/*
 * Keeps its own copy of a word list and draws each row as a "position/total" counter, the word and
 * its pinyin. setWords replaces the whole list and redraws everything. setMasked flips the flag
 * and redraws the existing rows. In masked rows, each character that CharClassifier.isMaskExempt
 * does not exempt becomes one "*", so masked text keeps its length.
 */
package app.dictation.check

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.CharClassifier
import com.solravio.module.dictation.data.model.GWord
import app.dictation.R

/**
 * Shows a numbered list of words; in masked mode both the word and its pinyin are hidden
 * character by character.
 */
class WordListAdapter(fragmentActivity: FragmentActivity) :
    RecyclerView.Adapter<WordListAdapter.WordViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(fragmentActivity)
    private val words = mutableListOf<GWord>()
    private var masked = false

    class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sequenceView: TextView = itemView.findViewById(R.id.tvSqeNo)
        val wordView: TextView = itemView.findViewById(R.id.tvWordText)
        val pinyinView: TextView = itemView.findViewById(R.id.tvWordPinYin)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        val itemView = inflater.inflate(R.layout.itemWordList, parent, false)
        return WordViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val word = words[position]
        // Row index 2 of 10 words shows "3/10".
        holder.sequenceView.text = "${position + 1}/${words.size}"
        if (masked) {
            holder.wordView.text = buildString {
                // A null word yields an empty string; "ab" with neither character exempt becomes
                // "**".
                word.text?.forEach {
                    if (CharClassifier.isMaskExempt(it)) {
                        append(it)
                    } else {
                        append("*")
                    }
                }
            }
            // Always visible when masked, even for null pinyin, which then shows as empty text.
            holder.pinyinView.visibility = View.VISIBLE
            holder.pinyinView.text = buildString {
                word.pinyin?.forEach {
                    if (CharClassifier.isMaskExempt(it)) {
                        append(it)
                    } else {
                        append("*")
                    }
                }
            }
        } else {
            holder.wordView.text = word.text
            // An empty or null pinyin hides the view but keeps its space, because it is INVISIBLE
            // rather than GONE.
            if (word.pinyin.isNullOrEmpty()) {
                // The text from the row's previous bind is left in place, only hidden.
                holder.pinyinView.visibility = View.INVISIBLE
            } else {
                holder.pinyinView.visibility = View.VISIBLE
                // Unmasked pinyin is wrapped in brackets. Masked ones are not.
                holder.pinyinView.text = "[${word.pinyin}]"
            }
        }
    }

    override fun getItemCount(): Int = words.size

    @SuppressLint("NotifyDataSetChanged")
    fun setWords(words: List<GWord>) {
        // Copies the caller's elements, so later changes to the passed list do not reach the
        // adapter.
        this.words.clear()
        this.words.addAll(words)
        notifyDataSetChanged()
    }

    fun setMasked(on: Boolean) {
        this.masked = on
        // Only rows that exist now are redrawn; an empty list gives an empty range.
        notifyItemRangeChanged(0, this.words.size)
    }
}
