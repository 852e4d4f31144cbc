/*
 * Turns a LinearLayout's child views into a single-choice tab bar. Before the first draw, each
 * child present then gets a click handler tied to its index, which calls selectTab. selectTab
 * marks the chosen child selected and checked, clears the previous one and tells a single
 * listener. checkIndex holds the current index, and lastClickTime, shared by all tabs, decides
 * whether a click counts as a rapid repeat.
 */
package com.solravio.module.dictation.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Checkable
import android.widget.LinearLayout

class CheckBoxTabBar : LinearLayout {

    // region==================================Constant
    companion object {
        const val CLICK_DEBOUNCE_MS = 500 // 连续点击判定间隔（毫秒）
    }
    // end=====================================Constant

    interface OnCheckedChangeListener {
        fun onTabChanged(group: CheckBoxTabBar, tabId: Int)
        fun onTabReselected(group: CheckBoxTabBar, tabId: Int) {}
        fun onTabTapped(view: CheckBoxTabBar, tabId: Int)
    }

    // region==================================Variable
    private var listener: OnCheckedChangeListener? = null
    /**
     * -1 means nothing is selected yet; only selectTab changes it.
     */
    var checkIndex = -1
        private set
    private var lastClickTime = 0L // 上次点击时间
    // end=====================================Variable

    // region==================================Cache
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        // Only hits are stored, so an id not found now is searched for again next time; stored
        // views stay until clearCache.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    fun clearCache() {
        viewCache.clear()
    }
    // end=====================================Cache

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Runs once before the first draw and then removes itself, so only children present at
        // that moment get click handlers.
        viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val count = childCount
                for (i in 0 until count) {
                    val view = getChildAt(i) ?: continue
                    view.setOnClickListener {
                        val currentTime = System.currentTimeMillis()
                        // 两次点击间隔不超过该时间时视为连续点击
                        if (currentTime - lastClickTime > CLICK_DEBOUNCE_MS) {
                            selectTab(i)
                        } else {
                            selectTab(i, true)
                        }
                        lastClickTime = currentTime
                    }
                }
                viewTreeObserver?.removeOnPreDrawListener(this)
                return true
            }
        })
    }
    // end=====================================Public Constructor

    // region==================================Public Interface
    fun selectById(id: Int) {
        val count = childCount
        // Selects every child whose id matches; an id that no child has leaves the selection as it
        // was.
        for (i in 0..count) {
            val view = getChildAt(i)
            if (view?.id == id) {
                selectTab(i)
            }
        }
    }
    fun selectTab(index: Int, isTap: Boolean = false) {
        if (index != checkIndex) {
            getChildAt(index)?.isSelected = true
            (getChildAt(index) as? Checkable)?.isChecked = true
            val count = childCount
            // Skipped when checkIndex is -1, as on the first selection, or is no longer a valid
            // child index.
            if (checkIndex in 0 until count) {
                getChildAt(checkIndex)?.isSelected = false
                (getChildAt(checkIndex) as? Checkable)?.isChecked = false
            }
            // The listener runs before checkIndex is updated, so reading checkIndex inside it
            // gives the previous index.
            listener?.onTabChanged(this, getChildAt(index).id)
            checkIndex = index
        } else {
            // Same tab again: a rapid repeat click reports onTabReselected, while a slower click
            // or a call from code reports onTabTapped.
            if (isTap) {
                listener?.onTabReselected(this, getChildAt(index).id)
            } else {
                listener?.onTabTapped(this, getChildAt(index).id)
            }
        }
    }
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }
    // end=====================================Public Interface

}
