/*
 * Displays a list of GWord items for marking as right or wrong, drawing each one as a word row or
 * an audio row depending on its wordType. Every row shows a correct icon and an incorrect icon,
 * and both take their look from the item's flag. Taps are passed to three nullable listener
 * properties that the caller sets. The adapter never changes a flag itself: the caller must update
 * the data and then call onDataListChanged, which refills the MutableList passed into the
 * constructor and sends a DiffUtil result to the RecyclerView.
 */
package app.dictation.check

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.card.MaterialCardView
import com.solravio.module.dictation.data.model.GWord
import app.diff.WordsDiffCallback
import dictation.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import speech.GSpeaker

class WordsCheckAdapter(
    private val context: Context,
    private val wordsDataset: MutableList<GWord>
) : RecyclerView.Adapter<WordsCheckAdapter.BaseViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    var onWordClickListener: ((word: GWord) -> Unit)? = null
    var onWordLongClickListener: ((word: GWord) -> Unit)? = null
    /**
     * isCorrect is true when the correct icon is tapped and false when the incorrect icon is
     * tapped. While a listener is null, the matching taps do nothing.
     */
    var onMarkClickListener: ((word: GWord, isCorrect: Boolean) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        // The layout is chosen by the item's own wordType, not its adapter index: a value of
        // 1 gives the audio row, every other value the word row.
        when (wordsDataset[position].wordType) {
            1 -> return VIEW_TYPE_AUDIO
        }
        return VIEW_TYPE_WORD
    }

    override fun getItemCount(): Int {
        return wordsDataset.size
    }

    /**
     * The shared mark state is bound first, before the type-specific binding, for both row kinds.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val word = wordsDataset[position]

//        0（无操作） 1（正确） 2（错误）

        when (word.flag) {
            // Each flag branch sets both icons and the stroke colour, so a recycled holder never
            // keeps the look of the item it showed before. Any flag other than 1 or 2 gets the
            // default look.
            1 -> {
                holder.incorrectIcon.setImageResource(R.drawable.ic_incorrect)
                holder.correctIcon.setImageResource(R.drawable.ic_correct_selected)
                holder.cardView.strokeColor = ContextCompat.getColor(context, R.color.word_check_stroke_correct)
            }
            2 -> {
                holder.incorrectIcon.setImageResource(R.drawable.ic_incorrect_selected)
                holder.correctIcon.setImageResource(R.drawable.ic_correct)
                holder.cardView.strokeColor = ContextCompat.getColor(context, R.color.word_check_stroke_incorrect)
            }
            else -> {
                holder.incorrectIcon.setImageResource(R.drawable.ic_incorrect)
                holder.correctIcon.setImageResource(R.drawable.ic_correct)
                holder.cardView.strokeColor = ContextCompat.getColor(context, R.color.word_check_stroke_default)
            }
        }

        // The click listeners are set again on every bind, so they capture the item now at this
        // position and not the one the holder showed earlier.
        holder.incorrectIcon.setOnClickListener {
            onIncorrectIconClick(word, it)
        }

        holder.correctIcon.setOnClickListener {
            onCorrectIconClick(word, it)
        }

        when (holder) {
            is WordViewHolder -> {
                bindWordHolder(holder, word, position)
            }
            is AudioViewHolder -> {
                bindAudioHolder(holder, word, position)
                return
            }
            else -> {
                bindWordHolder(holder as WordViewHolder, word, position)
                return
            }
        }
    }

    private fun onIncorrectIconClick(word: GWord, view: View) {
        // The incorrect icon reports false and the correct icon reports true; the adapter does not
        // change the flag itself.
        onMarkClickListener?.invoke(word, false)
    }

    private fun onCorrectIconClick(word: GWord, view: View) {
        onMarkClickListener?.invoke(word, true)
    }

    private fun bindAudioHolder(holder: AudioViewHolder, word: GWord, position: Int) {
        // A tap on an audio row plays its recording. A long press goes to onWordLongClickListener,
        // the same listener that word rows use.
        holder.itemView.setOnClickListener {
            playAudio(word, holder, it)
        }
        holder.itemView.setOnLongClickListener {
            onAudioLongClick(word, it)
        }
    }

    private fun onAudioLongClick(word: GWord, view: View): Boolean {
        onWordLongClickListener?.invoke(word)
        // Returning true consumes the long press, so Android does not also send a click to the row
        // afterwards.
        return true
    }

    private fun playAudio(word: GWord, holder: AudioViewHolder, view: View) {
        // If voice is null, nothing is played and the animation is not started.
        val voicePath = word.voice ?: return
        GSpeaker.speakLocalFile(File(voicePath), {
            holder.audioView.playAnimation()
            //播放
        }, {
            //播放完成
            holder.audioView.cancelAnimation()
            // Resetting to frame 0 puts the animation back at its first frame once it stops. The
            // error callback does the same thing.
            holder.audioView.frame = 0
        }, {
            //播放错误
            holder.audioView.cancelAnimation()
            holder.audioView.frame = 0
        })
    }

    private fun bindWordHolder(holder: WordViewHolder, word: GWord, position: Int) {
        holder.wordText.text = word.text
        // Pinyin is hidden when it is null or empty, and otherwise it is shown in square brackets.
        if (word.pinyin.isNullOrEmpty()) {
            holder.pinyinText.visibility = View.GONE
        } else {
            holder.pinyinText.visibility = View.VISIBLE
            // For example, a pinyin of "abc" is shown as "[abc]".
            holder.pinyinText.text = "[" + word.pinyin + "]"
        }

        // The phonetic container is shown when at least one accent is present, and each accent
        // line is then toggled on its own. For example, if only usPhonetic is set, the container
        // and the US line are shown and the UK line is hidden.
        if (!word.ukPhonetic.isNullOrEmpty() || !word.usPhonetic.isNullOrEmpty()) {
            holder.phoneticLayout.visibility = View.VISIBLE
        } else {
            holder.phoneticLayout.visibility = View.GONE
        }

        if (!word.ukPhonetic.isNullOrEmpty()) {
            holder.ukPhoneticText.visibility = View.VISIBLE
            holder.ukPhoneticText.text = context.getString(R.string.phonetic_uk_format, word.ukPhonetic)
        } else {
            holder.ukPhoneticText.visibility = View.GONE
        }

        if (!word.usPhonetic.isNullOrEmpty()) {
            holder.usPhoneticText.visibility = View.VISIBLE
            holder.usPhoneticText.text = context.getString(R.string.phonetic_us_format, word.usPhonetic)
        } else {
            holder.usPhoneticText.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            onWordClick(word, it)
        }

        holder.itemView.setOnLongClickListener {
            onWordLongClick(word, it)
        }
    }

    private fun onWordClick(word: GWord, view: View) {
        onWordClickListener?.invoke(word)
    }

    private fun onWordLongClick(word: GWord, view: View): Boolean {
        onWordLongClickListener?.invoke(word)
        return true
    }

    /**
     * A view type that is not known falls back to the word layout, the same as VIEW_TYPE_WORD.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {
            VIEW_TYPE_AUDIO -> {
                val view = inflater.inflate(R.layout.item_audio_word_check, parent, false)
                return AudioViewHolder(view)
            }
            VIEW_TYPE_WORD -> {
                val view = inflater.inflate(R.layout.item_word_check, parent, false)
                return WordViewHolder(view)
            }
        }
        val view = inflater.inflate(R.layout.item_word_check, parent, false)
        return WordViewHolder(view)
    }

    fun onDataListChanged(newWords: List<GWord>) {
        GlobalScope.launch(Dispatchers.Main) {
            // The old contents are copied with toList before the list is cleared, so the diff can
            // still compare the old items with the new ones.
            val oldWordList = wordsDataset.toList()
            withContext(Dispatchers.Main) {
                wordsDataset.clear()
                // The backing list is replaced before the updates are dispatched, so any binds
                // that the notifications trigger read the new items. The callback is given the new
                // list first and the snapshot second.
                wordsDataset.addAll(newWords)
                val callback = WordsDiffCallback(newWords, oldWordList)
                val result = DiffUtil.calculateDiff(callback)
                result.dispatchUpdatesTo(this@WordsCheckAdapter)
            }
        }
    }

    /**
     * Both row layouts must contain cvRoot, ivCorrect and ivIncorrect. These are assigned to
     * non-null Kotlin types, so a missing id throws when the holder is created.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView.findViewById(R.id.cvRoot)
        val correctIcon: ImageView = itemView.findViewById(R.id.ivCorrect)
        val incorrectIcon: ImageView = itemView.findViewById(R.id.ivIncorrect)
    }

    class AudioViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Playback uses the holder it was bound with, so the animation runs on whichever row that
         * holder is showing at the time.
         */
        val audioView: LottieAnimationView = itemView.findViewById(R.id.lottieAudioContent)
    }

    class WordViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val wordText: TextView = itemView.findViewById(R.id.tvWord)
        val pinyinText: TextView = itemView.findViewById(R.id.tvPinyin)
        val phoneticLayout: View = itemView.findViewById(R.id.llPhonetic)
        val ukPhoneticText: TextView = itemView.findViewById(R.id.tvUkPhonetic)
        val usPhoneticText: TextView = itemView.findViewById(R.id.tvUsPhonetic)
    }

    companion object {
        /**
         * These are RecyclerView view types and do not share values with wordType: a wordType of 1
         * selects VIEW_TYPE_AUDIO, which is 2.
         */
        const val VIEW_TYPE_WORD = 1
        const val VIEW_TYPE_AUDIO = 2
        val TAG = WordsCheckAdapter::class.java.simpleName
    }
}
