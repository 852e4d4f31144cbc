package com.solravio.module.main

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.solravio.lib.base.router.IMainProvider
import com.tencent.bugly.Bugly

/**
 * Runs what may start only once the user has agreed to the privacy policy: the update service.
 */
@Route(path = "/main/router_provider_main")
class MainProvider : IMainProvider {
    override fun init(context: Context?) {
        context?.let { Bugly.init(it, BUGLY_APP_ID, false) }
    }

    companion object {
        const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"
    }
}
