package com.solravio.module.dictation.common.view.stackcard

import android.content.Context
import android.view.ViewGroup

/**
 * Feeds a [CardStackView]: it keeps a copy of the items, makes one card per item with
 * [onCreateView] and fills it with [bindView]. [updateData] swaps the items and has the attached
 * stack build its cards anew, so every card is bound once to its own item and position.
 */
abstract class StackAdapter<T>(protected val context: Context) {

    private val items = mutableListOf<T>()

    internal var stackView: CardStackView? = null

    internal val itemCount: Int
        get() = items.size

    abstract fun onCreateView(parent: ViewGroup, viewType: Int): CardStackView.ViewHolder

    abstract fun bindView(item: T, position: Int, holder: CardStackView.ViewHolder)

    fun updateData(data: List<T>) {
        items.clear()
        items.addAll(data)
        stackView?.rebuildCards()
    }

    internal fun bind(position: Int, holder: CardStackView.ViewHolder) {
        bindView(items[position], position, holder)
    }
}
