package com.solravio.module.dictation.module.dictation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solravio.lib.base.BaseActivity
import dictation.ui.DictationCheckFragment

class DictationCheckActivity: BaseActivity() {

    /**
     * A fragment found under the tag, such as one restored by the FragmentManager, is reused;
     * otherwise a new fragment is built from the intent extras and added under that tag.
     */
    override fun initViews() {
        val fragment =
            supportFragmentManager.findFragmentByTag("DictationCheckFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            if (this.mFragment == null) {
                val newFragment = DictationCheckFragment()
                val args = Bundle()
                args.putParcelable("args_words_note", intent.getParcelableExtra("args_words_note"))
                args.putBoolean("args_words_is_random", intent.getBooleanExtra("args_words_is_random", false))
                // Missing extras mean not random and a seed of 0; the seed is handed on unchanged.
                args.putInt("args_words_random_seed", intent.getIntExtra("args_words_random_seed", 0))
                newFragment.arguments = args
                this.mFragment = newFragment
            }
            if (this.mFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, this.mFragment as Fragment, "DictationCheckFragment").commit()
            }
        }
    }

    private var mFragment: DictationCheckFragment? = null

    override fun initViewModel() {

    }
}
