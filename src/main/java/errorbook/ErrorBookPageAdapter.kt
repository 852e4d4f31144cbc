/*
 * Shows a paged RecyclerView list of GWord rows, where each item's wordType and the adapter's
 * chineseMode choose one of five row layouts and holders. onBindViewHolder takes the item for a
 * position, sets its frequency icon, and then hands it to the binder for that holder type. The
 * binders fill the text views, send taps and long presses to callbacks registered through the two
 * setters, and play phonetic or recorded audio through GSpeaker while swapping an icon or running
 * an animation. DiffCallback matches items by rowId and compares their fields. It stores a bitmask
 * per old and new pair in a shared map, which getChangePayload reads back later, so
 * areContentsTheSame must run first for that pair.
 */
package errorbook

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import dictation.R
import com.jakewharton.rxbinding2.view.RxView
import java.io.File
import java.util.concurrent.TimeUnit
import speech.GSpeaker

/**
 * chineseMode is fixed when the adapter is built, so every wordType 0 row in one adapter uses the
 * same layout, Chinese or English.
 */
class ErrorBookPageAdapter(private val context: Context,
                           private val chineseMode: Boolean,
                           diffCallback: DiffUtil.ItemCallback<GWord>)
    : PagingDataAdapter<GWord, ErrorBookPageAdapter.BaseHolder>(diffCallback) {

    /**
     * These are RecyclerView view type codes, separate from GWord.wordType values; getItemViewType
     * maps wordType 0, 1, 100 and 101 onto them.
     */
    companion object {
        private const val TAG = "ErrorBookPageAdapter"

        private const val TYPE_CHINESE = 0
        private const val TYPE_ENGLISH = 1
        private const val TYPE_AUDIO = 2
        private const val TYPE_DATE = 3
        private const val TYPE_EMPTY = 4
    }

    private var recyclerView: RecyclerView? = null
    /**
     * Both callbacks are null until a setter runs and are called with ?. so that a missing
     * callback does nothing.
     */
    private var onWordClickListener: ((GWord) -> Unit)? = null
    private var onWordLongClickListener: ((GWord) -> Unit)? = null

    /**
     * Built once from the constructor context and reused for every row that onCreateViewHolder
     * inflates.
     */
    private var inflater = LayoutInflater.from(context)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    /**
     * Each view type inflates its own layout. parent is passed with attachToRoot false so the
     * layout params apply while RecyclerView still attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return when (viewType) {
            TYPE_CHINESE -> {
                val view = inflater.inflate(R.layout.item_word_chinese, parent, false)
                ChineseHolder(view)
            }
            TYPE_ENGLISH -> {
                val view = inflater.inflate(R.layout.item_word_english, parent, false)
                EnglishHolder(view)
            }
            TYPE_AUDIO -> {
                val view = inflater.inflate(R.layout.item_word_audio, parent, false)
                AudioHolder(view)
            }
            TYPE_DATE -> {
                val view = inflater.inflate(R.layout.item_event_holder, parent, false)
                DateHolder(view)
            }
            TYPE_EMPTY -> {
                val view = inflater.inflate(R.layout.item_empty_holder, parent, false)
                EmptyHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_word_chinese, parent, false)
                ChineseHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        // getItem returns null for a placeholder that is not yet loaded; such a holder is left
        // exactly as it was.
        val word = getItem(position)
        if (null != word) {
            // Runs for every holder type, including date and empty rows, before the type-specific
            // binder.
            bindTypeIcon(holder, word)

            // EmptyHolder has no branch here, so an empty row only has its optional type icon set.
            when (holder) {
                is ChineseHolder -> bindChineseHolder(holder, word)
                is EnglishHolder -> bindEnglishHolder(holder, word)
                is AudioHolder -> bindAudioHolder(holder, word)
                is DateHolder -> bindEventHolder(holder, word)
            }
        }
    }

    /**
     * The superclass version forwards to the two-argument onBindViewHolder, so a payload from
     * DiffCallback still causes a full rebind of the row.
     */
    override fun onBindViewHolder(holder: BaseHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * A holder's click closures read this field when the click happens, so a new or null listener
     * also affects rows that are already bound.
     */
    fun setOnWordClickListener(listener: ((GWord) -> Unit)?) {
        onWordClickListener = listener
    }

    fun setOnWordLongClickListener(listener: ((GWord) -> Unit)?) {
        onWordLongClickListener = listener
    }

    /**
     * The wordType of GWord selects the layout: 0 is a word row (Chinese or English by
     * chineseMode), 1 an audio row, 100 a date header, 101 an empty row. Any other value, and a
     * null placeholder item, fall back to the Chinese layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)?.wordType) {
            0 -> if (chineseMode) TYPE_CHINESE else TYPE_ENGLISH
            1 -> TYPE_AUDIO
            100 -> TYPE_DATE
            101 -> TYPE_EMPTY

            else -> TYPE_CHINESE
        }
    }

    /**
     * Only flag 1 or 2 shows an icon. Every other value sets GONE explicitly, because a
     * recycled holder may still show an earlier icon.
     */
    private fun bindTypeIcon(holder: BaseHolder, word: GWord) {
        when (word.flag) {
            1 -> {
                holder.typeIcon?.visibility = View.VISIBLE
                holder.typeIcon?.setImageResource(R.drawable.ic_frequency_one)
            }

            2 -> {
                holder.typeIcon?.visibility = View.VISIBLE
                holder.typeIcon?.setImageResource(R.drawable.ic_frequency_two)
            }

            else -> {
                holder.typeIcon?.visibility = View.GONE
            }
        }
    }

    private fun bindItemListeners(holder: BaseHolder, word: GWord) {
        // The closures capture the word bound at this moment; rebinding the holder replaces both
        // listeners, so a recycled row never reports its earlier word.
        holder.itemView.setOnClickListener {
            onWordClickListener?.invoke(word)
        }

        holder.itemView.setOnLongClickListener {
            onWordLongClickListener?.invoke(word)
            // Returning true consumes the long press, so a normal click does not follow it.
            true
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    private fun bindChineseHolder(holder: ChineseHolder, word: GWord) {
        holder.wordView.text = word.text

        // The pinyin goes into the pinyin view in brackets, e.g. "ni3" shows as "[ni3]".
        if (word.pinyin.isNullOrEmpty()) {
            holder.pinyinView.visibility = View.GONE
        } else {
            holder.pinyinView.visibility = View.VISIBLE
            holder.pinyinView.text = "[" + word.pinyin + "]"
        }

        if (word.meaning.isNullOrEmpty()) {
            holder.explainView.visibility = View.GONE
        } else {
            holder.explainView.visibility = View.VISIBLE
            // meaning is read as HTML, so its tags become styled text rather than literal
            // characters.
            holder.explainView.text = Html.fromHtml(word.meaning)
        }

        bindItemListeners(holder, word)
    }

    private fun bindEnglishHolder(holder: EnglishHolder, word: GWord) {
        holder.wordView.text = word.text

        // The phonetic row is shown when either the UK value or the US value is
        // present, and hidden only when both are empty.
        when {
            word.ukPhonetic.isNullOrEmpty() -> {
                when {
                    word.usPhonetic.isNullOrEmpty() -> holder.phoneticLayout.visibility = View.GONE
                    else -> holder.phoneticLayout.visibility = View.VISIBLE
                }
            }
            else -> {
                holder.phoneticLayout.visibility = View.VISIBLE
            }
        }

        when {
            word.ukPhonetic.isNullOrEmpty() -> {
                holder.ukIcon.visibility = View.GONE
                holder.ukPhoneticView.visibility = View.GONE
            }

            else -> {
                holder.ukIcon.visibility = View.VISIBLE
                holder.ukPhoneticView.visibility = View.VISIBLE
                // The phonetic is passed as the format argument of the string resource, so the
                // surrounding text comes from the resource.
                holder.ukPhoneticView.text = context.getString(R.string.uk_phonetic_format, word.ukPhonetic)
            }
        }

        when {
            word.usPhonetic.isNullOrEmpty() -> {
                holder.usIcon.visibility = View.GONE
                holder.usPhoneticView.visibility = View.GONE
            }

            else -> {
                holder.usIcon.visibility = View.VISIBLE
                holder.usPhoneticView.visibility = View.VISIBLE
                holder.usPhoneticView.text = context.getString(R.string.us_phonetic_format, word.usPhonetic)
            }
        }

        when {
            // Visibility depends on meaning, but the text is built from explanations. An
            // entry whose key equals the word, ignoring case, shows only its value. For "run" with
            // {"run": "v. to move", "ran": "past"}, the text is "v. to move\n\nran : past\n\n".
            word.meaning.isNullOrEmpty() -> holder.explainView.visibility = View.GONE
            else -> {
                holder.explainView.visibility = View.VISIBLE

                val explain = buildString {
                    for (entry in word.explanations) {
                        // The key is compared with the word while ignoring case, so "Run" matches
                        // a key of "run".
                        if (!entry.key.equals(word.text, true)) {
                            append(entry.key)
                            append(" ")
                            append(":")
                            append(" ")
                        }

                        append(entry.value)
                        append("\n")
                        append("\n")
                    }
                }

                holder.explainView.text = explain
            }
        }

        bindItemListeners(holder, word)

        // The phonetic URL is parsed when the view is clicked. The UK icon shows the playing image
        // from onStart until onSuccess or onError restores the normal image. The listener is set
        // again on each bind, so it always plays the URL of the word that is bound now.
        holder.ukPhoneticView.setOnClickListener {
            val uri = Uri.parse(word.ukPhoneticUrl)
            GSpeaker.speakUri(uri, onStart = {
                holder.ukIcon.setImageResource(R.drawable.ic_phonetic_playing)
            }, onSuccess = {
                holder.ukIcon.setImageResource(R.drawable.ic_phonetic)
            }, onError = {
                holder.ukIcon.setImageResource(R.drawable.ic_phonetic)
            })
        }

        holder.ukIcon.setOnClickListener {
            // A tap on the icon goes through the phonetic view's own listener, so both views share
            // one playback path.
            holder.ukPhoneticView.performClick()
        }

        // Works like the UK listener, but uses usPhoneticUrl and swaps only the US icon.
        holder.usPhoneticView.setOnClickListener {
            val uri = Uri.parse(word.usPhoneticUrl)
            GSpeaker.speakUri(uri, onStart = {
                holder.usIcon.setImageResource(R.drawable.ic_phonetic_playing)
            }, onSuccess = {
                holder.usIcon.setImageResource(R.drawable.ic_phonetic)
            }, onError = {
                holder.usIcon.setImageResource(R.drawable.ic_phonetic)
            })
        }

        holder.usIcon.setOnClickListener {
            holder.usPhoneticView.performClick()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindAudioHolder(holder: AudioHolder, word: GWord) {
        when {
            // Null or empty text hides the word view; otherwise the text is set and the view is
            // shown again, because a recycled row may have hidden it.
            word.text.isNullOrEmpty() -> {
                holder.wordView.visibility = View.GONE
            }

            else -> {
                holder.wordView.text = word.text
                holder.wordView.visibility = View.VISIBLE
            }
        }

        // Clicks are throttled to one per second
        RxView.clicks(holder.itemView)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // A null voice plays nothing; any other value is opened as a local file path. On
                // success or error the animation is cancelled and reset to frame 0, so the next
                // playback starts from the beginning.
                word.voice?.let {
                    val file = File(it)
                    GSpeaker.speakLocalFile(file, onStart = {
                        holder.audioView.playAnimation()
                    }, onSuccess = {
                        holder.audioView.cancelAnimation()
                        holder.audioView.frame = 0
                    }, onError = {
                        holder.audioView.cancelAnimation()
                        holder.audioView.frame = 0
                    })
                }
            }

        // Audio rows only get a long-press callback; a tap starts playback and never calls
        // onWordClickListener.
        holder.itemView.setOnLongClickListener {
            onWordLongClickListener?.invoke(word)
            true
        }
    }

    private fun bindEventHolder(holder: DateHolder, word: GWord) {
        // as? yields null both for a null cachedValue and for a value of any other type.
        val event = word.cachedValue as? GEvent
        // Text and click are bound only when cachedValue is a GEvent; otherwise a recycled holder's
        // are cleared.
        if (null != event) {
            holder.dateView.text = event.timeText

            holder.itemView.setOnClickListener {
                onWordClickListener?.invoke(word)
            }
        } else {
            holder.dateView.text = null
            holder.itemView.setOnClickListener(null)
        }
    }

    /**
     * typeIcon is nullable because findViewById returns null when a layout has no ivType;
     * bindTypeIcon uses ?. on every access.
     */
    open class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeIcon: ImageView? = itemView.findViewById(R.id.ivType)
    }

    /**
     * Views are looked up once when the holder is created. Each property is declared non-null, so
     * a layout without one of these ids throws when the holder is constructed.
     */
    class ChineseHolder(itemView: View) : BaseHolder(itemView) {
        val wordView: TextView = itemView.findViewById(R.id.tvWord)
        val pinyinView: TextView = itemView.findViewById(R.id.tvPinyin)
        val explainView: TextView = itemView.findViewById(R.id.tvExplain)
    }

    /**
     * phoneticLayout contains both the UK and US views, so hiding it hides the whole phonetic row
     * whatever their own visibility is.
     */
    class EnglishHolder(itemView: View) : BaseHolder(itemView) {
        val wordView: TextView = itemView.findViewById(R.id.tvWord)

        val phoneticLayout: View = itemView.findViewById(R.id.llPhonetic)

        val ukPhoneticView: TextView = itemView.findViewById(R.id.tvUkPhonetic)
        val ukIcon: ImageView = itemView.findViewById(R.id.ivUkPhonetic)

        val usPhoneticView: TextView = itemView.findViewById(R.id.tvUsPhonetic)
        val usIcon: ImageView = itemView.findViewById(R.id.ivUsPhonetic)

        val explainView: TextView = itemView.findViewById(R.id.tvExplain)
    }

    class AudioHolder(itemView: View) : BaseHolder(itemView) {
        val wordView: TextView = itemView.findViewById(R.id.tvWord)
        /**
         * The Lottie view is started and reset only by the playback callbacks in bindAudioHolder.
         */
        val audioView: LottieAnimationView = itemView.findViewById(R.id.lottieAudioContent)
    }

    class DateHolder(itemView: View) : BaseHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.tvDate)
    }

    class EmptyHolder(itemView: View) : BaseHolder(itemView) {
        val emptyView: TextView = itemView.findViewById(R.id.tvEmpty)
    }

    /**
     * As a singleton object, its payloadMap is shared by every adapter that uses DiffCallback.
     */
    object DiffCallback : DiffUtil.ItemCallback<GWord>() {
        /**
         * The LinkedHashMap is created on first access; its entries are removed only when the same
         * old item is compared again.
         */
        private val payloadMap by lazy { LinkedHashMap<GWord, Map<GWord, Int>>() }

        /**
         * Any two date headers (wordType 100) count as the same item, whatever their dates, and
         * areContentsTheSame then decides whether the header changed; all other rows match by
         * rowId.
         */
        override fun areItemsTheSame(oldItem: GWord, newItem: GWord): Boolean {
            return when {
                oldItem.wordType == 100 && newItem.wordType == 100 -> true
                else -> oldItem.rowId == newItem.rowId
            }
        }

        override fun areContentsTheSame(oldItem: GWord, newItem: GWord): Boolean {
            // Clears any earlier payload for this old item first. Rows of type 1 or 100 therefore
            // leave no entry, and getChangePayload returns null for them.
            payloadMap.remove(oldItem)

            return when (newItem.wordType) {
                0 -> {
                    when {
                        // Each return false here leaves areContentsTheSame at once, before any
                        // payload is stored, so a change in these fields gives a full rebind with
                        // no payload.
                        newItem.text != oldItem.text -> return false
                        newItem.pinyin != oldItem.pinyin -> return false
                        newItem.meaning != oldItem.meaning -> return false
                        newItem.example != oldItem.example -> return false
                        newItem.ukPhonetic != oldItem.ukPhonetic -> return false
                        newItem.usPhonetic != oldItem.usPhonetic -> return false
                        newItem.ukPhoneticUrl != oldItem.ukPhoneticUrl -> return false
                        newItem.usPhoneticUrl != oldItem.usPhoneticUrl -> return false
                        newItem.speakUrl != oldItem.speakUrl -> return false
                    }

                    // Payload bits: 1 = ukPhoneticUrl or synthesizeFile changed, 2 = flag changed
                    var changes = if (newItem.ukPhoneticUrl == oldItem.ukPhoneticUrl && newItem.synthesizeFile == oldItem.synthesizeFile) 0 else 1
                    if (newItem.flag != oldItem.flag) {
                        changes = changes or 2
                    }
                    // Keyed by old item and then new item, so getChangePayload only returns the
                    // result for this exact pair. It relies on GWord's equals and hashCode. For
                    // example, a change to both synthesizeFile and flag stores 3.
                    payloadMap[oldItem] = mapOf(newItem to changes)
                    // The contents count as the same only when neither bit is set; a nonzero mask
                    // reports a change and leaves the mask for getChangePayload.
                    changes == 0
                }

                // Audio rows compare voice, text and flag, and any difference reports a change
                // with no payload.
                1 -> {
                    when {
                        newItem.voice != oldItem.voice -> return false
                        newItem.text != oldItem.text -> return false
                        newItem.flag != oldItem.flag -> return false
                        else -> return true
                    }
                }

                100 -> {
                    val old = oldItem.cachedValue as? GEvent
                    val new = newItem.cachedValue as? GEvent
                    // Uses GEvent equality; two headers whose cachedValue is not a GEvent compare
                    // as null == null and so count as unchanged.
                    old == new
                }

                else -> false
            }
        }

        /**
         * DiffUtil calls this only for a pair where areItemsTheSame returned true and
         * areContentsTheSame returned false, so the mask stored for that exact pair is available.
         * It returns null when no mask was stored.
         */
        override fun getChangePayload(oldItem: GWord, newItem: GWord): Any? {
            return payloadMap[oldItem]?.get(newItem)
        }
    }
}
