/*
 * Hosts a DictationFragment as the whole content of this activity and copies the note and two
 * filter flags from the launching intent into the fragment's arguments. initViews builds and adds
 * a new fragment only when none exists under the "DictationFragment" tag, so a recreated activity
 * keeps one instance.
 */
package com.solravio.module.dictation.module.dictation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solravio.lib.base.BaseActivity
import dictation.ui.DictationFragment

class DictationActivity: BaseActivity() {

    /**
     * The lookup tag must match the tag passed to add; a fragment found under it, such as one
     * restored by the FragmentManager, is reused rather than added again.
     */
    override fun initViews() {
        val fragment =
            supportFragmentManager.findFragmentByTag("DictationFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            if (this.mFragment == null) {
                val newFragment = DictationFragment()
                val args = Bundle()
                args.putParcelable("args_note", intent.getParcelableExtra("args_note"))
                // Both filter flags default to false when the extra is absent, so an intent
                // without them passes false to the fragment.
                args.putBoolean("args_filter_error_only", intent.getBooleanExtra("args_filter_error_only", false))
                args.putBoolean("args_filter_non_correct", intent.getBooleanExtra("args_filter_non_correct", false))
                newFragment.arguments = args
                this.mFragment = newFragment
            }
            if (this.mFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, this.mFragment as Fragment, "DictationFragment").commit()
            }
        }
    }

    private var mFragment: DictationFragment? = null

    override fun initViewModel() {

    }
}
