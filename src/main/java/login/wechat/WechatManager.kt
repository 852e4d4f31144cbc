/*
 * Sign-in with WeChat: register creates and registers the API object, sendAuthRequest asks the app
 * for authorization, and handleIntent passes the reply to a handler. login then trades the
 * returned code for an access token, fetches the profile and hands an AccountState to
 * LoginManager. Both requests go through get, which builds the URL from AppSettings.serviceUrl and
 * rejects answers that carry an error code.
 */
package login.wechat

import android.content.Context
import android.content.Intent
import account.AccountState
import account.LoginManager
import app.util.Logger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import settings.AppSettings
import stubs.wechat.WeChatStandIn

/**
 * Sign-in with WeChat: registers the app, sends the authorization request, and turns the code that
 * comes back into the signed-in account (access token, then the user's profile).
 */
object WechatManager {
    private const val TAG = "WechatManager"
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    private const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"

    /**
     * Null until register, so the calls that go through it do nothing before then.
     */
    private var api: IWXAPI? = null

    fun register(context: Context) {
        api = WeChatStandIn.createWXAPI(context, APP_ID, AppSettings.serviceUrl).also { it.registerApp(APP_ID) }
    }

    fun unregister(context: Context) {
        api?.unregisterApp()
    }

    fun isRegistered(): Boolean = api != null

    fun sendAuthRequest() {
        api?.sendReq(SendAuth.Req().apply {
            // The userinfo scope is what lets the token fetch the profile through sns/userinfo.
            scope = "snsapi_userinfo"
            state = "dictation_login"
        })
    }

    /**
     * Returns false when register has not run.
     */
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) = api?.handleIntent(intent, handler) ?: false

    /** Off the main thread: the code for a token, the token for the profile, then sign in. */
    fun login(code: String) {
        // Runs on its own thread because OkHttp's execute blocks and the platform refuses network
        // calls on the main thread.
        Thread {
            try {
                val token = get("sns/oauth2/access_token", "appid" to APP_ID, "secret" to APP_SECRET,
                    "code" to code, "grant_type" to "authorization_code")
                // The second request needs both the token and the openid from the first answer.
                val user = get("sns/userinfo", "access_token" to token.get("access_token").asString,
                    "openid" to token.get("openid").asString)
                LoginManager.login(AccountState(
                    uid = user.get("unionid").asString,
                    openId = user.get("openid").asString,
                    nick = user.get("nickname").asString,
                    avatar = user.get("headimgurl").asString
                ))
            } catch (e: Exception) {
                // Any failure, including a missing field or an error answer, is only logged; the
                // caller gets no result.
                Logger.exception(TAG, e)
            }
        }.start()
    }

    private fun get(path: String, vararg params: Pair<String, String>): JsonObject {
        // The path's segments are added to the service URL, and each pair becomes an encoded query
        // parameter.
        val url = HttpUrl.get(AppSettings.serviceUrl).newBuilder().addEncodedPathSegments(path).apply {
            params.forEach { addQueryParameter(it.first, it.second) }
        }.build()
        // use closes the response even when parsing or the check throws.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val json = JsonParser.parseString(response.body()!!.string()).asJsonObject
            // An answer with errcode throws IllegalStateException carrying the body, which login
            // catches.
            check(!json.has("errcode")) { json.toString() }
            return json
        }
    }
}
