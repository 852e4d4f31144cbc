package com.solravio.module.dictation.module.collect

import androidx.fragment.app.Fragment
import app.main.HomeFragment
import com.solravio.lib.base.BaseActivity

@Deprecated("Not Use Now")
class CollectionActivity : BaseActivity() {
    companion object {
        const val TAG = "InCollectionActivity"
    }

    /**
     * The lookup tag must match the tag used in add below; when a fragment under it is found, such
     * as one restored after a recreation, it is shown and nothing is added in this call.
     */
    override fun initViews() {
        val fragment =
            supportFragmentManager.findFragmentByTag("MainActivity")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            if (this.mFragment == null) {
                this.mFragment = HomeFragment()
            }
            if (this.mFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, this.mFragment as Fragment, "MainActivity").commit()
            }
        }
    }

    private var mFragment: HomeFragment? = null

    override fun initViewModel() {

    }
}
