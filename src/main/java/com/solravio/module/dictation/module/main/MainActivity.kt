package com.solravio.module.dictation.module.main

import android.annotation.SuppressLint
import com.alibaba.android.arouter.facade.annotation.Route
import com.solravio.lib.base.BaseActivity
import fragments.ContentFragment
import pages.MainContentFragment

/**
 * ARouter opens this activity by this path.
 */
@Route(path = "/dictation/main")
class MainActivity : BaseActivity() {

    companion object {
        const val TAG = "MainActivity"
    }


    private var contentFragment: ContentFragment? = null


    @SuppressLint("CommitTransaction")
    override fun initViews() {
        com.qihoo.util.a_2.init(this)

        // A fragment already registered under TAG, such as one restored by the FragmentManager, is
        // reused so a second copy is not added.
        val existContentFragment = supportFragmentManager.findFragmentByTag(TAG)
        if (existContentFragment != null) {
            supportFragmentManager.beginTransaction().U(existContentFragment).s()
        } else {
            if (contentFragment == null) contentFragment = MainContentFragment()
            contentFragment?.let {
                supportFragmentManager.beginTransaction().h(android.R.id.content, it, TAG).s()
            }
        }


    }

    override fun initViewModel() {
    }



}
