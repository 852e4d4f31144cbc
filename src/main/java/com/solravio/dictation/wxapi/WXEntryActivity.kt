/*
 * Takes WeChat's callback intent and passes it to WechatManager with this activity as the event
 * handler, then closes at once. Only a successful SendAuth response signs in, using its code.
 */
package com.solravio.dictation.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import login.wechat.WechatManager

/**
 * Where WeChat answers the sign-in request; an approved answer signs the user in.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatManager.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Any other response type or error code, including a cancelled or denied sign-in, is
        // ignored.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WechatManager.login(resp.code)
        }
    }
}
