/*
 * Shows a BaseWebFragment filling the activity, with the title and URL that start puts on the
 * intent. start writes the extras and initViews reads them back under the same key strings, so the
 * keys in both places must stay in step. When the feedback flag is set and an account state is
 * available, the user's openId, nick and avatar are added to the fragment arguments too.
 */
package com.solravio.module.dictation.module.misc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import account.LoginManager
import app.ui.BaseWebFragment
import com.solravio.lib.base.BaseActivity

class WebViewActivity: BaseActivity() {

    override fun initViews() {
        val fragment =
            supportFragmentManager.findFragmentByTag("BaseWebFragment")
        if (fragment != null) {
            // The restored fragment is kept in mFragment and shown; nothing is added in this call.
            mFragment = fragment as BaseWebFragment
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            if (this.mFragment == null) {
                val web = BaseWebFragment()
                val args = Bundle()
                args.putString("args_title", intent.getStringExtra("args_title"))
                args.putString("args_url", intent.getStringExtra("args_url"))
                // 反馈页面附带当前用户的openid、昵称和头像
                if(intent.getBooleanExtra("args_feedback", false)) {
                    // When accountState returns null, the three user arguments are left out and
                    // the page still opens with only the title and URL.
                    val userInfo = LoginManager.accountState()
                    if(userInfo != null) {
                        args.putString("args_openid",userInfo.openId)
                        args.putString("args_nick",userInfo.nick)
                        args.putString("args_avatar",userInfo.avatar)
                    }
                }
                web.arguments = args
                this.mFragment = web
            }
            if (this.mFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, this.mFragment as Fragment, "BaseWebFragment").commit()
            }
        }
    }

    private var mFragment: BaseWebFragment? = null

    override fun initViewModel() {

    }

    companion object {
        /**
         * feedback defaults to false, so callers that omit it never trigger the account lookup in
         * initViews.
         */
        fun start(context: Context, title: String, url: String, feedback: Boolean = false) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("args_title", title)
            intent.putExtra("args_url", url)
            intent.putExtra("args_feedback", feedback)
            context.startActivity(intent)
        }
    }
}
