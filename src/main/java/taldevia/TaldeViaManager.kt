/*
 * Keeps one login token in memory and persists it as JSON in SharedPreferences. The token is
 * restored from that JSON when the object initializes, saveToken replaces both copies, and the
 * expiry checks read expireTime as epoch seconds.
 */
package taldevia

import android.content.Context
import app.util.JsonUtil
import com.solravio.lib.base.BaseApp
import java.util.Calendar
import ocr.LoginResponse

object TaldeViaManager {


    fun getAccessToken(): String? {

        return token?.id
    }

    fun formatExpireTime(): String {
        val calendar = Calendar.getInstance()
        // Seconds are scaled to milliseconds; with no token this formats the epoch in the device's
        // time zone.
        calendar.timeInMillis = (token?.expireTime ?: 0L) * 1000
        return String.format(
            "%d-%02d-%02d %02d:%02d:%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND)
        )
    }

    const val dictName = "dict_api"
    private val prefs = BaseApp.app.getSharedPreferences(dictName, Context.MODE_PRIVATE)

    // 写入 token
    private var tokenJson = ""
        get() = prefs.getString("taldeVia", "")!!
        set(value) {
            field = value
            prefs.edit().putString("taldeVia", value).apply()
        }

    /**
     * Declared after prefs, because reading tokenJson during object initialization goes through
     * prefs.
     */
    private var token: LoginResponse.Token? = if (tokenJson.isNotEmpty()) JsonUtil.fromJson(tokenJson,LoginResponse.Token::class.java) else null

    // 判断 token 是否有效
    fun isTokenValid(): Boolean {
        // A token whose expireTime equals the current second already counts as invalid.
        return token != null && token!!.expireTime > System.currentTimeMillis()/1000
    }


    // 保存 token
    fun  saveToken(token: LoginResponse.Token) {
        TaldeViaManager.token = token
        tokenJson = JsonUtil.obj2Json(token)
    }

}
