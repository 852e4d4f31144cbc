package com.solravio.dictation

import com.solravio.lib.base.BaseApp
import com.solravio.lib.base.router.IMainProvider
import settings.AppSettings

/**
 * The application: BaseApp, which keeps the app's context for the code that reads it; once the
 * user has agreed to the privacy policy, every start also runs what waits for that agreement.
 */
class GApplication : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        if (AppSettings.isPrivacyAgreed()) IMainProvider.getMainProvider()?.init(this)
    }
}
