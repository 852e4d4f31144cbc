/*
 * Hosts a LanguageTabFragment as the activity's whole content, registered under TAG, and reuses a
 * restored one instead of adding a second.
 */
package com.solravio.module.dictation.module.misc.errorbook

import androidx.fragment.app.Fragment
import com.solravio.lib.base.BaseActivity
import errorbook.LanguageTabFragment

class ErrorBookActivity: BaseActivity() {
    companion object {
        const val TAG = "ErrorBookActivity"
    }

    private var mFragment: LanguageTabFragment? = null

    override fun initViews() {
        val fragment =
            supportFragmentManager.findFragmentByTag(TAG)
        if (fragment != null) {
            // The restored fragment is kept in mFragment and shown.
            mFragment = fragment as LanguageTabFragment
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            this.mFragment = LanguageTabFragment()
            // commitNow runs the add synchronously, so the fragment is in the FragmentManager
            // before initViews returns, unlike the asynchronous commit in the restore branch.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, this.mFragment as Fragment, TAG).commitNow()
        }
    }

    override fun initViewModel() {

    }
}
