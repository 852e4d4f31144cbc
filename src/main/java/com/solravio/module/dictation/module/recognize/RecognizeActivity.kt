/*
 * Runs a full-screen WordRecognizeFragment for a photo event passed in the intent. initViewModel
 * configures the system bars through ImmersionBar with dark status-bar icons, a navigation bar
 * colour and hidden bars. initViews either shows a fragment already under
 * WordRecognizeFragment.TAG or builds one from the intent extras.
 */
package com.solravio.module.dictation.module.recognize

import app.dictation.WordRecognizeFragment
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import resources.R
import com.solravio.lib.base.BaseActivity
import com.solravio.lib.base.eventbus.PhotoEvt

class RecognizeActivity: BaseActivity() {

    private var recognizeFragment: WordRecognizeFragment? = null

    override fun initViewModel() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            navigationBarColor(R.color.P3)
            hideBar(BarHide.FLAG_HIDE_BAR)
        }.init()
    }

    override fun initViews() {
        val fragment = supportFragmentManager.findFragmentByTag(WordRecognizeFragment.TAG)
        if (fragment != null) {
            // A fragment restored with a recreated activity is shown, not removed.
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            if(recognizeFragment == null) {
                // The language flag defaults to true when the extra is missing.
                val isChinese = intent.getBooleanExtra("args_is_chinese", true)

                val evt = intent.getParcelableExtra<PhotoEvt>("args_photo_evt")
                // Without a PhotoEvt extra, no fragment is created and the add below is skipped,
                // which leaves the content empty.
                if(evt != null) {
                    recognizeFragment = WordRecognizeFragment.newInstance(evt, isChinese)
                }
            }

            if(recognizeFragment != null) {
                supportFragmentManager.beginTransaction().add(android.R.id.content, recognizeFragment!!, WordRecognizeFragment.TAG).commit()
            }
        }
    }
}
