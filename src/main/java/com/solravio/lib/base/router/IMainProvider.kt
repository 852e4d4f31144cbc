/*
 * Declares the main module's routing service type and a static factory that builds its
 * implementation directly.
 */
package com.solravio.lib.base.router

import com.alibaba.android.arouter.facade.template.IProvider
import com.solravio.module.main.MainProvider

interface IMainProvider : IProvider {

    companion object {
        /**
         * Always returns a new MainProvider, never null.
         */
        @JvmStatic
        fun getMainProvider(): IMainProvider? {
            // The class that carries the path "/main/router_provider_main".
            return MainProvider()
        }
    }
}
