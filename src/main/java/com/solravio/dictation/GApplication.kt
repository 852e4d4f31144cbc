package com.solravio.dictation

import com.solravio.lib.base.BaseApp

/**
 * The application: BaseApp, which keeps the app's context for the code that reads it.
 */
class GApplication : BaseApp()
