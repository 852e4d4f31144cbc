/*
 * Shows dictation words in a RecyclerView and picks a Chinese, English or audio row for each word
 * from its wordType and the zhCN flag. setWords copies the new list into the adapter's own list
 * and diffs it against a snapshot of the old list with WordsDiffCallback. It then forwards
 * inserts, removals, moves and changes to the RecyclerView, and scrolls to the top when rows
 * appear or fully change at position 0. A full bind sets the flag icon first and then the content
 * for that row type, while a partial bind with an Int payload rebinds only click listeners or the
 * flag. The click and long-click callbacks live in fields that are read when an event fires, so
 * they can be set before or after words load.
 */
package app.dictation.check

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.diff.WordsDiffCallback
import app.layout.clicks
import app.util.Logger
import com.airbnb.lottie.LottieAnimationView
import com.solravio.module.dictation.R
import com.solravio.module.dictation.data.model.GWord
import speech.GSpeaker
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 听写词语列表 Adapter
 */
class WordsAdapter(
    private val context: Context,
    private val zhCN: Boolean /* 是否语文 */
) : RecyclerView.Adapter<WordsAdapter.BaseViewHolder>() {

    /**
     * getItemViewType returns these view types and onCreateViewHolder matches on them to choose a
     * layout.
     */
    companion object {
        const val TAG = "WordsAdapter"
        const val TYPE_CHINESE = 0
        const val TYPE_ENGLISH = 1
        const val TYPE_AUDIO = 2
    }

    /**
     * Built once in init from the constructor context and reused for every row inflation.
     */
    private val inflater: LayoutInflater
    /**
     * The list that every bind and getItemCount reads. Only setWords replaces its contents and
     * notifies the RecyclerView.
     */
    private val words = mutableListOf<GWord>() // 听写数据源
    private var onItemClick: ((GWord) -> Unit)? = null
    private var onItemLongClick: ((GWord) -> Unit)? = null
    /**
     * Stays null until the adapter is attached. setWords only scrolls through it, so no scroll
     * happens before attachment.
     */
    private var recyclerView: RecyclerView? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * 绑定英语Holder
     */
    private fun bindEnglishHolder(holder: EnglishViewHolder, word: GWord) {
        holder.wordView.text = word.text
        // The phonetic row is shown when either the UK or US phonetic is
        // non-empty, and hidden only when both are empty.
        if (word.ukPhonetic.isNullOrEmpty()) {
            if (word.usPhonetic.isNullOrEmpty()) {
                holder.phoneticLayout.visibility = View.GONE
            } else {
                holder.phoneticLayout.visibility = View.VISIBLE
            }
        } else {
            holder.phoneticLayout.visibility = View.VISIBLE
        }

        // Each phonetic's text and its speaker icon are shown or hidden together. The text goes
        // through a string resource format.
        if (word.ukPhonetic.isNullOrEmpty()) {
            holder.ukPhoneticView.visibility = View.GONE
            holder.ukPhoneticImage.visibility = View.GONE
        } else {
            holder.ukPhoneticView.visibility = View.VISIBLE
            holder.ukPhoneticImage.visibility = View.VISIBLE
            holder.ukPhoneticView.text = context.getString(R.string.uk_phonetic_format, word.ukPhonetic)
        }

        if (word.usPhonetic.isNullOrEmpty()) {
            holder.usPhoneticView.visibility = View.GONE
            holder.usPhoneticImage.visibility = View.GONE
        } else {
            holder.usPhoneticView.visibility = View.VISIBLE
            holder.usPhoneticImage.visibility = View.VISIBLE
            holder.usPhoneticView.text = context.getString(R.string.us_phonetic_format, word.usPhonetic)
        }

        // Visibility depends on meaning, but the text is built from explanations.
        if (word.meaning.isNullOrEmpty()) {
            holder.explainView.visibility = View.GONE
        } else {
            holder.explainView.visibility = View.VISIBLE
            val builder = StringBuilder()
            // Each explanation entry becomes a paragraph ending in a blank line. The key is
            // prefixed as "key : " unless it equals the word text, ignoring case. For the word
            // run, the entry (Run, to move fast) gives "to move fast" and the entry (run out, to
            // use up) gives "run out : to use up".
            word.explanations.forEach { entry ->
                if (!entry.key.equals(word.text, true)) {
                    builder.append(entry.key).append(" ").append(":").append(" ")
                }
                builder.append(entry.value).append("\n").append("\n")
            }
            holder.explainView.text = builder.toString()
        }

        // Item-level listeners are set first. The phonetic views below get their own listeners, so
        // a tap on them plays audio and does not reach the item click.
        bindClickListeners(holder = holder, word = word)

        // 英音音标
        holder.ukPhoneticView.setOnClickListener {
            // The speaker icon switches to the playing drawable when playback starts and returns
            // to the idle drawable on success or on error.
            val uri: Uri = Uri.parse(word.ukPhoneticUrl)
            GSpeaker.speakUri(
                uri,
                onStart = { holder.ukPhoneticImage.setImageResource(R.drawable.ic_phonetic_playing) },
                onSuccess = { holder.ukPhoneticImage.setImageResource(R.drawable.ic_phonetic) },
                onError = { holder.ukPhoneticImage.setImageResource(R.drawable.ic_phonetic) }
            )
        }
        // 英音图标
        holder.ukPhoneticImage.setOnClickListener {
            // The icon forwards its tap to the text view, so both start the same UK playback.
            holder.ukPhoneticView.performClick()
        }
        // 美音音标
        holder.usPhoneticView.setOnClickListener {
            val uri: Uri = Uri.parse(word.usPhoneticUrl)
            GSpeaker.speakUri(
                uri,
                onStart = { holder.usPhoneticImage.setImageResource(R.drawable.ic_phonetic_playing) },
                onSuccess = { holder.usPhoneticImage.setImageResource(R.drawable.ic_phonetic) },
                onError = { holder.usPhoneticImage.setImageResource(R.drawable.ic_phonetic) }
            )
        }
        // 美音图标
        holder.usPhoneticImage.setOnClickListener {
            // Same delegation for the US phonetic, so the icon and the text share one playback
            // path.
            holder.usPhoneticView.performClick()
        }
    }

    /**
     * 绑定中文Holder
     */
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    private fun bindChineseHolder(holder: ChineseViewHolder, word: GWord) {
        holder.wordView.text = word.text // 词语
        if (word.pinyin.isNullOrEmpty()) { // 拼音为空
            holder.pinyinView.visibility = View.GONE
        } else {
            holder.pinyinView.visibility = View.VISIBLE
            // Pinyin is wrapped in square brackets, so the value ni hao is shown as [ni hao].
            holder.pinyinView.text = "[${word.pinyin}]"
        }
        if (word.meaning.isNullOrEmpty()) {
            holder.explainView.visibility = View.GONE
        } else {
            holder.explainView.visibility = View.VISIBLE
            // The explanation is parsed as HTML, so markup in meaning is rendered rather
            // than shown as text.
            holder.explainView.text = Html.fromHtml(word.meaning)
        }
        // Listeners are rebound on every bind, so a recycled holder never keeps a callback for an
        // earlier word.
        bindClickListeners(holder, word) // 点击事件
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindAudioHolder(holder: AudioViewHolder, word: GWord) {
        when {
            // An empty or null text hides the label, leaving only the audio animation in the row.
            word.text.isNullOrEmpty() -> {
                holder.wordView.visibility = View.GONE
            }
            else -> {
                holder.wordView.text = word.text
                holder.wordView.visibility = View.VISIBLE
            }
        }

        // 点击播放语音
        holder.itemView.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
            word.voice?.let {
                // The Lottie view animates while the file plays. On success or error it is
                // cancelled and reset to frame 0, so it returns to its resting frame.
                speech.GSpeaker.speakLocalFile(
                    file = File(it),
                    onStart = { holder.audioContent.playAnimation() },
                    onSuccess = {
                        holder.audioContent.cancelAnimation()
                        holder.audioContent.frame = 0
                    },
                    onError = {
                        holder.audioContent.cancelAnimation()
                        holder.audioContent.frame = 0
                    }
                )
            }
        }
        // 音频长按事件
        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so no click follows it.
            onItemLongClick?.invoke(word)
            return@setOnLongClickListener true
        }

    }

    /**
     * 绑定标记
     */
    private fun bindFlag(holder: BaseViewHolder, word: GWord) {
        // A flag of 1 shows the right flag and 2 shows the wrong flag. Every other value
        // hides the flag, which also clears a flag left on a recycled holder.
        when (word.flag) {
            1 -> {
                holder.flagView.visibility = View.VISIBLE
                holder.flagView.setImageResource(R.drawable.ic_flag_right)
            }
            2 -> {
                holder.flagView.visibility = View.VISIBLE
                holder.flagView.setImageResource(R.drawable.ic_flag_wrong)
            }
            else -> {
                holder.flagView.visibility = View.GONE
            }
        }
    }

    /**
     * Shared by the Chinese and English binds and by the payload path. Each listener passes the
     * word captured at bind time.
     */
    private fun bindClickListeners(holder: BaseViewHolder, word: GWord) {
        holder.itemView.setOnClickListener { onItemClick?.invoke(word) }
        holder.itemView.setOnLongClickListener {
            onItemLongClick?.invoke(word)
            return@setOnLongClickListener true
        }
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it are not diffed or
     * notified.
     */
    fun getWords(): MutableList<GWord> {
        return words
    }

    override fun getItemCount(): Int {
        return words.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // bindFlag runs before the type-specific bind, so every row type gets the same flag
        // handling.
        val word = words[position]
        bindFlag(holder, word)
        when (holder) {
            is ChineseViewHolder -> bindChineseHolder(holder, word)
            is EnglishViewHolder -> bindEnglishHolder(holder, word)
            is AudioViewHolder -> bindAudioHolder(holder, word)
        }
    }

    /**
     * Only the first payload is read, and it is cast to Int. Bit 0b01 rebinds the listeners;
     * otherwise bit 0b10 rebinds the flag. A payload of 0b11 therefore rebinds only the listeners.
     * A non-Int payload throws inside the try, is logged, and leaves the row untouched.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        val word = words[position]
        if (payloads.isNotEmpty()) {
            try {
                val payload = payloads[0] as Int
                Logger.log(TAG, "position = $position, payload = $payload")
                if (payload and 0b01 != 0) {
                    bindClickListeners(holder, word)
                } else if (payload and 0b10 != 0) {
                    bindFlag(holder, word)
                }
            } catch (e: Exception) {
                Logger.logError(e)
            }
        } else {
            // With no payloads the base implementation delegates to the two-argument bind, which
            // does a full rebind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A word's wordType picks the layout: 0 gives Chinese or English depending on zhCN,
        // 1 gives audio, and any other value gives Chinese.
        return when (words[position].wordType) {
            0 -> {
                if (zhCN) {
                    TYPE_CHINESE
                } else {
                    TYPE_ENGLISH
                }
            }
            1 -> TYPE_AUDIO
            else -> TYPE_CHINESE
        }
    }

    /**
     * An unknown viewType falls back to the Chinese layout, which matches the default branch of
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TYPE_CHINESE -> {
                val rootView = inflater.inflate(R.layout.item_word_chinese, parent, false)
                ChineseViewHolder(rootView)
            }
            TYPE_ENGLISH -> {
                val rootView = inflater.inflate(R.layout.item_word_english, parent, false)
                EnglishViewHolder(rootView)
            }
            TYPE_AUDIO -> {
                val rootView = inflater.inflate(R.layout.item_word_audio, parent, false)
                AudioViewHolder(rootView)
            }
            else -> {
                val rootView = inflater.inflate(R.layout.item_word_chinese, parent, false)
                ChineseViewHolder(rootView)
            }
        }
    }

    fun setOnItemClickListener(onItemClick: ((GWord) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    fun setOnItemLongClickListener(onItemLongClick: ((GWord) -> Unit)?) {
        this.onItemLongClick = onItemLongClick
    }

    fun setWords(words: List<GWord>) {
        Logger.log(TAG, "setWordsData() start")
        // Both lists are copied, so the diff compares snapshots that are unaffected by the
        // caller's list and by the clearing of words below.
        val newWords: MutableList<GWord> = mutableListOf<GWord>().apply { addAll(words) }
        val oldWords: MutableList<GWord> = mutableListOf<GWord>().apply { addAll(this@WordsAdapter.words) }
        // The backing list is replaced before updates are dispatched, so the binds those
        // notifications trigger read the new words.
        this.words.clear()
        this.words.addAll(newWords)

        // 比较
        val diffCallback = WordsDiffCallback(newWords, oldWords)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
                // Scrolling to the top happens only when rows are inserted at position 0 into a
                // list that already had items. The first load of an empty adapter does not scroll.
                if (position == 0 && oldWords.isNotEmpty()) {
                    recyclerView?.scrollToPosition(0)
                }
                Logger.log(TAG, "onInserted() position = $position, count = $count")
            }
            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
                Logger.log(TAG, "onRemoved() position = $position, count = $count")
            }
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
                Logger.log(TAG, "onMoved() fromPosition = $fromPosition, toPosition = $toPosition")
            }
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, payload)
                // A null or non-Int payload counts as 0, so only a full change at position 0
                // scrolls to the top. A payload-only update, such as a flag change, leaves the
                // scroll position alone.
                val payloadInt = (payload as? Int) ?: 0
                if (position == 0 && oldWords.isNotEmpty() && payloadInt == 0) { // 置顶
                    recyclerView?.scrollToPosition(0)
                }
                Logger.log(TAG, "onChanged() position = $position, count = $count, payload = $payloadInt")
            }
        })
        Logger.log(TAG, "setWordsData() end")
    }

    /**
     * 基类ViewHolder
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up in the base holder, so every row layout must contain this id. Each holder's
         * views are found once at creation and reused across binds.
         */
        val flagView: ImageView = itemView.findViewById(R.id.ivFlag) // 标记图标
    }

    /**
     * 语文布局
     */
    class ChineseViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val wordView: TextView = itemView.findViewById(R.id.tvWord) // 词语
        val pinyinView: TextView = itemView.findViewById(R.id.tvPinyin) // 拼音
        val explainView: TextView = itemView.findViewById(R.id.tvExplain) // 解释
    }

    /**
     * 英语布局
     */
    class EnglishViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val wordView: TextView = itemView.findViewById(R.id.tvWord) // 词语
        /**
         * The container for both phonetic rows. bindEnglishHolder hides it only when the UK and US
         * phonetics are both empty.
         */
        val phoneticLayout: View = itemView.findViewById(R.id.llPhonetic) // 英语音标布局
        val ukPhoneticView: TextView = itemView.findViewById(R.id.tvUkPhonetic) // 英音音标
        val ukPhoneticImage: ImageView = itemView.findViewById(R.id.ivUkPhonetic) // 英音图标
        val usPhoneticView: TextView = itemView.findViewById(R.id.tvUsPhonetic) // 美音音标
        val usPhoneticImage: ImageView = itemView.findViewById(R.id.ivUsPhonetic) // 美音图标
        val explainView: TextView = itemView.findViewById(R.id.tvExplain) // 解释
    }

    class AudioViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val wordView: TextView = itemView.findViewById(R.id.tvWord) // 词语
        /**
         * Animates during local voice playback and rests at frame 0 between plays.
         */
        val audioContent: LottieAnimationView = itemView.findViewById(R.id.lottieAudioContent)
    }
}
