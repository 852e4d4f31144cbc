/*
 * Backs a list of recognized words for an AdapterView and tracks at most one selected row, with -1
 * meaning none. updatePendingWord either appends a word and selects it or rewrites the selected
 * word. Repeated calls therefore edit one entry in place until an empty word or clearSelection
 * ends that. Each row shows its word and a highlighted background when selected. Its remove button
 * deletes the word and keeps the selection on the same word.
 */
package com.solravio.module.dictation.module.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import dictation.R

class RecognizeSelectionAdapter(context: Context) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This list is public and mutable. Changing it directly redraws nothing until one of the
     * adapter's methods calls notifyDataSetChanged.
     */
    val words: MutableList<String> = mutableListOf()
    private var selectedPosition: Int = -1

    override fun getCount(): Int = words.size

    override fun getItem(position: Int): Any = words[position]

    /**
     * Ids are positions, so they shift when a word is removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val word = getItem(position) as String

        var view = convertView

        // A row is inflated only when there is no recycled view. Its child views are looked up
        // once and kept in the tag for later binds.
        if (view == null) {
            view = inflater.inflate(R.layout.item_recognize_selection, parent, false)
            view?.let {
                val viewHolder = SelectionViewHolder()
                viewHolder.tvText = it.findViewById(R.id.tvText)
                viewHolder.ivRemove = it.findViewById(R.id.ivRemove)
                it.tag = viewHolder
            }
        }

        view?.let {
            val viewHolder = it.tag as? SelectionViewHolder
            viewHolder?.let { holder ->
                holder.tvText.text = word

                // Handle selection state
                if (position == selectedPosition) {
                    it.setBackgroundResource(R.drawable.bg_selection_selected)
                } else {
                    it.setBackgroundResource(R.drawable.bg_selection_normal)
                }


                // Handle remove click
                holder.ivRemove.setOnClickListener {
                    // Removes by the position this row was bound with; the selection is cleared
                    // if the removed word was the selected one, and moves back one if it came
                    // after it, before the rows are rebuilt.
                    words.removeAt(position)
                    if (selectedPosition == position) {
                        selectedPosition = -1
                    } else if (selectedPosition > position) {
                        // Example: with the selection at 3, removing position 1 moves the
                        // selection to 2, which is still the same word.
                        selectedPosition--
                    }
                    notifyDataSetChanged()
                }
            }
        }

        return view!!
    }

    fun addWord(word: String) {
        words.add(word)
        notifyDataSetChanged()
    }

    fun clear() {
        words.clear()
        notifyDataSetChanged()
    }
    fun replaceWord(word : String, index: Int) {
        // index must lie in 0 until words.size, or the list throws. The selection index is not
        // changed.
        words[index] = word
        notifyDataSetChanged()
    }
    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    fun updatePendingWord(word: String) {
        if (word.isNotEmpty()) {
            if (selectedPosition == -1) {
                // Not in replace mode, add new word and select it
                words.add(word)
                // Example: [a, b] with no selection and the word "c" gives [a, b, c] with
                // selection 2, so the next non-empty word replaces "c".
                selectedPosition = words.size - 1
            } else if (words.isNotEmpty() && selectedPosition in 0 until words.size) {
                // In replace mode, update the selected word
                words[selectedPosition] = word

            }
        } else {
            // An empty word only ends replace mode and keeps all words, so the next word is
            // appended.
            selectedPosition = -1
        }
        notifyDataSetChanged()
    }

    private class SelectionViewHolder {
        lateinit var tvText: TextView
        lateinit var ivRemove: ImageView
    }

}
