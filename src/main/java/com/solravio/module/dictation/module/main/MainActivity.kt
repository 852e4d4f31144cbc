/*
 * Activity opened through the ARouter path /dictation/main that shows one MainFragment in the
 * window's content area.
 */
package com.solravio.module.dictation.module.main

import android.annotation.SuppressLint
import com.alibaba.android.arouter.facade.annotation.Route
import com.solravio.lib.base.BaseActivity
import app.main.MainFragment

@Route(path = "/dictation/main")
class MainActivity : BaseActivity() {

    companion object {
        const val TAG = "MainActivity"
    }


    private var contentFragment: MainFragment? = null


    @SuppressLint("CommitTransaction")
    override fun initViews() {
        com.qihoo.util.a_2.init(this)

        // Looking the fragment up by TAG reuses one that the fragment manager restored, so a
        // second MainFragment is not added.
        val existContentFragment = supportFragmentManager.findFragmentByTag(TAG)
        if (existContentFragment != null) {
            supportFragmentManager.beginTransaction().show(existContentFragment).commit()
        } else {
            if (contentFragment == null) contentFragment = MainFragment()
            contentFragment?.let {
                supportFragmentManager.beginTransaction().add(android.R.id.content, it, TAG).commit()
            }
        }


    }

    override fun initViewModel() {
    }



}
