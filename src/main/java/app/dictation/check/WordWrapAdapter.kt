/*
 * Turns an OCR result into tappable tokens laid out by a flexbox and tracks which ones the user
 * selects. The init block builds the wrappers list once from the lines and groups of
 * groupIntoLines. It splits each group into tokens and follows each group with a space or line
 * break, and each line with a break. getItemViewType maps each wrapper to a text, space or newline
 * holder. Tapping a text token toggles it, updates selected in tap order and then calls the click
 * listener.
 */
package app.dictation.check

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.CharClassifier
import app.util.DeviceUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.solravio.lib.api.aliyun.model.AliRecoData
import app.dictation.R
import ocr.groupIntoLines

class WordWrapAdapter(
    val context: Context,
    private val recoResult: AliRecoData,
    private val chinese: Boolean
) :
    RecyclerView.Adapter<WordWrapAdapter.WrapViewHolder>() {

    private val wrappers: MutableList<WordWrapper> = mutableListOf()
    private val selected: MutableList<WordWrapper> = mutableListOf()
    /**
     * Returns the adapter's own list, not a copy, so callers that modify it change the selection
     * directly.
     */
    val selectedWrappers: MutableList<WordWrapper> get() = selected
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var itemClickListener: ((WordWrapper) -> Unit)? = null

    init {
        val lines = recoResult.groupIntoLines()
        for (line in lines) {
            for (group in line) {
                val words = mutableListOf<WordWrapper>()
                // Joining with spaces and then splitting on one space separates both the group's
                // items and the words inside each item. Texts "hello world" and "你好" give the
                // chunks "hello", "world" and "你好"; empty chunks from double spaces add no tokens.
                val chunks = group.joinToString(" ") { it.text }.split(" ")
                for (chunk in chunks) {
                    val sb = StringBuilder()
                    for (ch in chunk.toCharArray()) {
                        // Chinese characters and punctuation each become a single token and end
                        // the current run: if 中 counts as Chinese, "ab中cd" becomes "ab", "中",
                        // "cd".
                        if (CharClassifier.isChineseChar(ch) || CharClassifier.isPunctuation(ch)) {
                            if (sb.isNotEmpty()) {
                                words.add(WordWrapper(sb.toString()))
                                sb.clear()
                            }
                            words.add(WordWrapper(ch.toString()))
                        } else {
                            sb.append(ch)
                        }
                    }
                    if (sb.isNotEmpty()) {
                        words.add(WordWrapper(sb.toString()))
                    }
                }
                wrappers.addAll(words)
                // The size test covers the whole list so far, not this group. A first group of 3
                // tokens is followed by a space (size 4), but a later 1-token group makes the size
                // 5 and gets a line break.
                if (wrappers.size > 4) {
                    wrappers.add(WordWrapper("\n", enter = true))
                } else {
                    wrappers.add(WordWrapper(" "))
                }
            }
            // Skips the closing break when the last group already ended with one, so lines are not
            // separated by two breaks.
            if (wrappers.lastOrNull()?.text != "\n") {
                wrappers.add(WordWrapper("\n", enter = true))
            }
        }
    }

    /**
     * The selection is updated before the listener runs, so the listener sees the new checked
     * state and selected list.
     */
    private fun onWordClick(index: Int, item: WordWrapper, view: View) {
        // 切换选中状态
        toggleSelection(index)
        // 触发点击事件
        itemClickListener?.invoke(item)
    }

    /** Clears the selection, as the selection sheets call it. */
    fun resetSelection() = clearSelection()

    fun refresh() = clearSelection()

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        for (wrapper in wrappers) {
            wrapper.checked = false
        }
        selected.clear()
        notifyDataSetChanged()
    }

    fun toggleSelection(index: Int) {
        // Throws for an index outside wrappers. Line-break entries are ignored, while space
        // entries can be toggled here even though only text rows get a click listener.
        val item = wrappers[index]

        // 更换行直接分割
        if (item.enter) return

        item.checked = !item.checked
        if (item.checked) {
            selected.add(item)
        } else {
            // Removal uses data-class equality, which includes checked and enter. This item's
            // checked is already false while the other entries are still checked, so it matches
            // itself and not another selected token with the same text.
            selected.remove(item)
        }
        notifyItemChanged(index)
    }

    open class WrapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class NewLineViewHolder(itemView: View) : WrapViewHolder(itemView)

    class SpaceViewHolder(itemView: View) : WrapViewHolder(itemView)

    class TextViewHolder(itemView: View) : WrapViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tvText)
    }

    override fun onBindViewHolder(holder: WrapViewHolder, position: Int) {
        val item = wrappers[position]
        if (holder is TextViewHolder) {
            holder.textView.text = item.text
            if (item.checked) {
                holder.textView.setBackgroundResource(R.drawable.wrapSelected)
            } else {
                holder.textView.setBackgroundResource(R.drawable.wrapUnselected)
            }
            holder.itemView.setTag(R.id.l8, position)
            // wrappers is never resized after init, so the position captured here stays valid when
            // the click arrives.
            holder.itemView.setOnClickListener { onWordClick(position, item, it) }
        } else {
            if (holder is NewLineViewHolder) {
                val lp = holder.itemView.layoutParams as? FlexboxLayoutManager.LayoutParams
                lp?.let {
                    // A 1-pixel-high item with a 100% flex basis fills a whole flex line, which
                    // forces the next token onto a new row.
                    it.height = 1
                    it.flexBasisPercent = 1.0F
                }
            } else if (holder is SpaceViewHolder) {
                val lp = holder.itemView.layoutParams as? FlexboxLayoutManager.LayoutParams
                lp?.let {
                    it.width = DeviceUtil.dpToPx(40.0F)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WrapViewHolder {
        return when (viewType) {
            TYPE_SPACE -> {
                // Space and line-break holders share the wrapLine layout; the layout params set at
                // bind time make them differ.
                val view = inflater.inflate(R.layout.wrapLine, parent, false)
                SpaceViewHolder(view)
            }

            TYPE_NEWLINE -> {
                val view = inflater.inflate(R.layout.wrapLine, parent, false)
                NewLineViewHolder(view)
            }

            else -> {
                val view = inflater.inflate(R.layout.itemizedText, parent, false)
                TextViewHolder(view)
            }
        }
    }

    fun setOnItemClickListener(listener: ((WordWrapper) -> Unit)?) {
        this.itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return wrappers.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = wrappers[position]
        // enter is checked first, so a break's "\n" text is never treated as text; only text
        // exactly " " becomes a space.
        return if (item.enter) TYPE_NEWLINE else if (item.text == " ") TYPE_SPACE else TYPE_TEXT
    }

    companion object {
        private val TAG: String = WordWrapAdapter::class.java.simpleName

        const val TYPE_TEXT = 0
        const val TYPE_SPACE = 1

        const val TYPE_NEWLINE = 2
    }

    data class WordWrapper(val text: String, var checked: Boolean = false, var enter: Boolean = false) {
        /** The text as the selection sheets show it. */
        val displayText: String get() = text
    }
}
