/*
 * Settings row built from a common layout, whose icon view is shown or hidden by the iconVisible
 * flag. Changing the flag calls notifyChanged, and the rebind that follows finds the icon again
 * and applies the flag through applyVisibility.
 */
package com.solravio.module.dictation.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import resources.R

class GCommonPreference : Preference {

    constructor(context: Context) : super(context) {
        layoutResource = R.layout.preference_common
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutResource = R.layout.preference_common
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        layoutResource = R.layout.preference_common
    }

    // region==================================Variable
    private var iconView: ImageView? = null
    /**
     * Defaults to false, so the icon stays hidden until set; the setter only asks for a rebind and
     * never touches the view itself.
     */
    var iconVisible: Boolean = false
        set(value) {
            field = value
            notifyChanged()
        }

    /**
     * Same as setting iconVisible, so it also triggers a rebind.
     */
    fun setNavigable(navigable: Boolean) {
        iconVisible = navigable
    }

    // region==================================UI Function
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        iconView = holder?.findViewById(R.id.preference_icon) as? ImageView
        applyVisibility()
    }

    fun applyVisibility() {
        iconView?.visibility = if (iconVisible) View.VISIBLE else View.GONE
    }
    // end=====================================UI Function
}
