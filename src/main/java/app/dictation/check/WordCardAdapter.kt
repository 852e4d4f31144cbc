/*
 * Turns GWord items into stack cards that show the word, a 1-based sequence number, a header
 * tinted from a four-colour cycle, and either pinyin or UK/US phonetics. Every bindView call first
 * records its holder with the item and position in holderData. setMasked and replaceData then
 * redraw on-screen cards by replaying bindView with those recorded pairs. The masked flag swaps
 * the word, pinyin and phonetic text for "**" and keeps the same visibility rules.
 */
package app.dictation.check

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solravio.module.dictation.common.view.stackcard.CardStackView
import com.solravio.module.dictation.common.view.stackcard.StackAdapter
import com.solravio.module.dictation.data.model.GWord
import app.dictation.R

/**
 * Binds words to cards in a CardStackView. When chinese is true a card shows the
 * pinyin; otherwise it shows the UK and US phonetic lines.
 */
class WordCardAdapter(context: Context, private val chinese: Boolean = false) :
    StackAdapter<GWord>(context) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Header tints are picked by position modulo the list size, so the fifth card reuses the first
     * colour.
     */
    private val colors = listOf(
        R.color.cardColor1,
        R.color.cardColor2,
        R.color.cardColor3,
        R.color.cardColor4
    )

    class WordCardViewHolder(itemView: View) : CardStackView.ViewHolder(itemView) {
        val wordView: TextView = itemView.findViewById(R.id.tvWord)
        val sequenceView: TextView = itemView.findViewById(R.id.tvSqeNo)
        val pinyinView: TextView = itemView.findViewById(R.id.tvPinyin)
        val phoneticLayout: View = itemView.findViewById(R.id.llPhonetic)
        val ukPhoneticView: TextView = itemView.findViewById(R.id.tvUkPhonetic)
        val usPhoneticView: TextView = itemView.findViewById(R.id.tvUsPhonetic)
        val headerView: View = itemView.findViewById(R.id.clHeader)

        override fun onExpandChanged(expanded: Boolean) {}
    }

    /**
     * Records the item and position each holder was last bound to, in insertion order, so that
     * refreshBoundHolders can rebind them without the stack adapter.
     */
    private val holderData = linkedMapOf<CardStackView.ViewHolder, Pair<GWord, Int>>()
    /**
     * Read on every bind and changed only through setMasked, which redraws the recorded cards at
     * once.
     */
    private var masked = false

    override fun onCreateView(parent: ViewGroup, viewType: Int): CardStackView.ViewHolder {
        val itemView = inflater.inflate(R.layout.itemWordCard, parent, false)
        return WordCardViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(item: GWord, position: Int, holder: CardStackView.ViewHolder) {
        // This runs before the cast below, so a holder of another type is stored too but then
        // skipped by refreshBoundHolders. Rebinding the same holder replaces its entry without
        // moving it in the insertion order.
        holderData[holder] = Pair(item, position)
        (holder as? WordCardViewHolder)?.apply {
            if (chinese) {
                phoneticLayout.visibility = View.GONE
                phoneticLayout.visibility = View.VISIBLE
                // In Chinese mode an empty or null pinyin removes the pinyin view from layout
                // with GONE.
                if (item.pinyin.isNullOrEmpty()) {
                    pinyinView.visibility = View.GONE
                } else {
                    pinyinView.visibility = View.VISIBLE
                    // Masked text is a fixed "**" whatever the pinyin length; otherwise pinyin
                    // "ni" shows as "[ni]".
                    pinyinView.text = if (masked) "**" else "[${item.pinyin}]"
                }
            } else {
                phoneticLayout.visibility = View.VISIBLE
                phoneticLayout.visibility = View.GONE
                // The phonetic row collapses only when both phonetics are empty. Otherwise
                // each of the two lines collapses on its own.
                if (item.ukPhonetic.isNullOrEmpty() && item.usPhonetic.isNullOrEmpty()) {
                    phoneticLayout.visibility = View.GONE
                } else {
                    phoneticLayout.visibility = View.VISIBLE
                }
                if (item.ukPhonetic.isNullOrEmpty()) {
                    ukPhoneticView.visibility = View.GONE
                } else {
                    ukPhoneticView.visibility = View.VISIBLE
                    // The UK line is formatted through tagText and the US line through
                    // categoryText, each with the phonetic as its argument.
                    ukPhoneticView.text =
                        if (masked) "**" else context.getString(R.string.tagText, item.ukPhonetic)
                }
                if (item.usPhonetic.isNullOrEmpty()) {
                    usPhoneticView.visibility = View.GONE
                } else {
                    usPhoneticView.visibility = View.VISIBLE
                    usPhoneticView.text =
                        if (masked) "**" else context.getString(R.string.categoryText, item.usPhonetic)
                }
            }
            // Position 0 shows "1".
            sequenceView.text = (position + 1).toString()
            if (masked) {
                wordView.text = "**"
            } else {
                wordView.text = item.text
            }
            // Position 6 gives 6 % 4 = 2, so cardColor3 is used. SRC_IN paints that colour only
            // where the header background is opaque; with no background, nothing is tinted.
            headerView.background?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, colors[position % colors.size]),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Hands the list to the stack adapter, then rebinds the recorded holders with the items and
     * positions stored at their last bind.
     */
    fun replaceData(newItems: List<GWord>) {
        updateData(newItems)
        refreshBoundHolders()
    }

    fun refreshBoundHolders() {
        // Rebinding writes to holderData only for keys already present. That replaces values
        // without adding entries, so this loop keeps iterating the same map.
        for ((holder, data) in holderData) {
            (holder as? WordCardViewHolder)?.let {
                bindView(data.first, data.second, it)
            }
        }
    }

    /**
     * Only cards already in holderData are redrawn here; cards bound later read the flag in
     * bindView.
     */
    fun setMasked(masked: Boolean) {
        this.masked = masked
        refreshBoundHolders()
    }
}
