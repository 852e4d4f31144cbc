package com.solravio.lib.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are built before initViewModel, so its setup can already reference them.
        initViews()
        initViewModel()
    }

    /**
     * The toolbar's back arrow goes back as the back key does, so each screen's own back rules
     * (a confirmation, a web page's history) still apply.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * 数据初始化
     */
    abstract fun initViewModel()

    /**
     * 视图初始化
     */
    abstract fun initViews()
}
