package com.solravio.lib.base.router

import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter

interface IMainProvider : IProvider {

    companion object {
        @JvmStatic
        fun getMainProvider(): IMainProvider? {
            // Null when the path resolves to nothing or to a non-IMainProvider.
            return ARouter.getInstance().build("/main/router_provider_main").navigation() as? IMainProvider
        }
    }
}
