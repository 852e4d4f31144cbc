/*
 * Shows the signed-in account as a settings row built from a custom layout. signIn and signOut
 * change the stored AccountState, title and icon, then call notifyChanged so the row is bound
 * again. On each bind, onBindViewHolder finds the icon, avatar and name views again and calls
 * refreshAccountView, which draws them from whether an account is stored. The view fields stay
 * null until the first bind, so steps that touch views do nothing before then.
 */
package com.solravio.module.dictation.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import account.AccountState
import com.bumptech.glide.Glide
import imageload.ImageRequestOptions
import app.util.Logger
import resources.R

class AccountPreference : Preference {

    // region==================================Constant
    companion object {
        const val TAG = "AccountPreference"
    }

    // region==================================Variable
    var iconView: ImageView? = null
    var avatarView: ImageView? = null
    var nameView: TextView? = null
    /**
     * Null means signed out; refreshAccountView picks its branch on this field alone.
     */
    var account: AccountState? = null
    // end=====================================Variable

    constructor(context: Context) : super(context) {
        layoutResource = R.layout.preference_account
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutResource = R.layout.preference_account
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        layoutResource = R.layout.preference_account
    }

    // region==================================Public Interface
    fun signIn(account: AccountState) {
        Logger.log(TAG, "signIn()")
        this.account = account
        title = this.account?.displayName
        // nameView changes at once if the row is already bound; the rebind from notifyChanged then
        // applies the same visibility through refreshAccountView.
        nameView?.visibility = View.VISIBLE
        notifyChanged()
    }

    fun signOut() {
        Logger.log(TAG, "signOut()")
        account = null
        setTitle(R.string.account_signed_out_title)
        nameView?.visibility = View.GONE
        // The placeholder icon stays until a later sign-in, when refreshAccountView loads the
        // avatar into that same icon view.
        setIcon(R.drawable.ic_account_placeholder)
        notifyChanged()
    }

    fun refreshAccountView() {
        account?.let { account ->
            iconView?.let { imageView ->
                Glide.with(imageView)
                        .load(account.avatarUrl)
                        .apply(ImageRequestOptions.avatarOptions())
                        .into(imageView)
            }
            avatarView?.setImageResource(R.drawable.ic_account_signed_in)
            nameView?.visibility = View.VISIBLE
        }?: kotlin.run {
            avatarView?.setImageResource(R.drawable.ic_account_signed_out)
            nameView?.visibility = View.GONE
        }
    }
    // end=====================================Public Interface

    // region==================================UI Function
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // The as? casts leave a field null when the layout lacks that id or holds another view
        // type there, so later updates skip that view.
        iconView = holder?.findViewById(android.R.id.icon) as? ImageView
        avatarView = holder?.findViewById(R.id.account_avatar) as? ImageView
        nameView = holder?.findViewById(R.id.account_name) as? TextView
        refreshAccountView()
    }
    // end=====================================UI Function
}
