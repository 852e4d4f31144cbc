/*
 * Lays out the views an android.widget.Adapter produces in rows that wrap, starting at the top
 * left. setAdapter moves the one DataSetObserver onto the new adapter and triggers an immediate
 * rebuild. In AdapterObserver.onChanged, the current children are moved into a cache and the
 * layout is cleared. The adapter is then asked for each position, with cached views offered as
 * convertView, and the results are added with click handling wired in. setOnItemClickListener
 * switches clickability for the current children and the layout, and each rebuild checks the
 * listener so later views match.
 */
package com.solravio.module.dictation.common.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.widget.Adapter
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent

/**
 * 适配器视图,用于简单通用地封装流式布局,对外暴露的API:
 * 1.setAdapter:使用原始Adapter来适配
 * 2.setOnItemClickListener: 支持itemClick的监听设置
 * **/

class FlexLayoutAdapterView : FlexboxLayout {
    constructor(context: Context) : super(context) {
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        justifyContent = JustifyContent.FLEX_START
        alignItems = AlignItems.FLEX_START
        // With a null listener, the layout and its children start out not clickable.
        setOnItemClickListener(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        justifyContent = JustifyContent.FLEX_START
        alignItems = AlignItems.FLEX_START
        setOnItemClickListener(null)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        justifyContent = JustifyContent.FLEX_START
        alignItems = AlignItems.FLEX_START
        setOnItemClickListener(null)
    }

    interface OnItemClickListener{
        fun onItemClick(view: View, position: Int)
    }

    private var adapter: Adapter? = null
    /**
     * One observer serves every adapter; setAdapter unregisters it from the old adapter before
     * registering it on the new one.
     */
    private var observer = AdapterObserver(this)
    /**
     * Holds detached children during a rebuild so the adapter can reuse them; HashSet order leaves
     * unspecified which old view is offered to which position.
     */
    private var viewsCache = HashSet<View>()

    private var onItemClickListener: OnItemClickListener? = null


    fun setAdapter(adapter: Adapter) {
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        // Registering does not notify the observer, so the first rebuild is triggered here.
        observer.onChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
        // This covers existing children only; views built later get their clickable state during
        // the rebuild.
        listener?.let {
            (0 until this.childCount).forEach {
                getChildAt(it)?.isClickable = true
            }
            isClickable = true
        } ?: kotlin.run {
            (0 until this.childCount).forEach {
                getChildAt(it)?.isClickable = false
            }
            isClickable = false
        }
    }


    inner class AdapterObserver(var flexView: FlexLayoutAdapterView) : DataSetObserver() {
        override fun onChanged() {
            // 缓存现有的子View,以便交给Adapter复用
            (0 until flexView.childCount).forEach {
                viewsCache.add(flexView.getChildAt(it))
            }
            val recyclableIterator = viewsCache.iterator()
            this.flexView.removeAllViews()
            (0 until flexView.adapter!!.count).forEach {
                // The !! relies on setAdapter having assigned the adapter before this observer is
                // notified. Example: 3 cached views and a count of 5 give positions 0–2 a cached
                // convertView and positions 3 and 4 null.
                val view = flexView.adapter!!.getView(it, if (recyclableIterator.hasNext()) recyclableIterator.next() else null, flexView)
                // Recycled views have no parent after removeAllViews, so they are added again; a
                // view still attached elsewhere is skipped.
                if (view?.parent == null) {
                    flexView.addView(view)
                }
                view?.run {
                    // The lambda captures the position, and the listener is read at click time, so
                    // a later setOnItemClickListener works without a rebuild.
                    setOnClickListener { v -> onItemClickListener?.onItemClick(v, it) }
                }
                if (onItemClickListener == null) {
                    // setOnClickListener makes the view clickable, so it is switched off again
                    // when no listener is set.
                    view?.isClickable = false
                }
            }
            // The views in use are the children now; the rest are dropped rather than kept.
            viewsCache.clear()
            super.onChanged()
        }

        override fun onInvalidated() {
            (0 until flexView.childCount).forEach {
                // Kept so the next onChanged can offer these views to the adapter for reuse.
                viewsCache.add(flexView.getChildAt(it))
            }
            flexView.removeAllViews()
            super.onInvalidated()
        }
    }

    fun getAdapter(): Adapter? { return adapter }
}
