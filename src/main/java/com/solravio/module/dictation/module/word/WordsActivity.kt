/*
 * Is reachable through the "/dictation/words" route and hosts a WordsFragment over the whole
 * content. initViews forwards the event parcelable and the error-only flag from the intent under
 * the same keys, ARGS_EVENT and ARGS_ERROR_ONLY, so callers should use these constants when
 * building the intent.
 */
package com.solravio.module.dictation.module.word

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.solravio.lib.base.BaseActivity
import ui.wordmeaning.WordsFragment

@Route(path = "/dictation/words")
class WordsActivity: BaseActivity() {
    companion object {
        const val ARGS_EVENT = "args_event"
        const val ARGS_ERROR_ONLY = "args_error_only"
    }

    override fun initViews() {
        // A fragment already under the tag, such as one restored by the FragmentManager, is reused.
        val fragment =
            supportFragmentManager.findFragmentByTag("WordsFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            // wordsFragment lives only as long as this activity instance, so after a recreation it
            // is null again, and the tag lookup above is what prevents a second add.
            if (this.wordsFragment == null) {
                val newFragment = WordsFragment()
                val args = Bundle()
                args.putParcelable(ARGS_EVENT, intent.getParcelableExtra(ARGS_EVENT))
                // The flag defaults to false, and a missing event extra is stored as null in the
                // arguments.
                args.putBoolean(ARGS_ERROR_ONLY, intent.getBooleanExtra(ARGS_ERROR_ONLY, false))
                newFragment.arguments = args
                this.wordsFragment = newFragment
            }
            if (this.wordsFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, this.wordsFragment as Fragment, "WordsFragment").commit()
            }
        }
    }

    private var wordsFragment: WordsFragment? = null

    override fun initViewModel() {

    }
}
