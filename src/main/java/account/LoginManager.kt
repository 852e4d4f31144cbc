/*
 * Keeps the signed-in account as JSON under the key "state" in the private preferences file
 * "account", so it survives restarts. Every read parses that string again. Login and logout
 * rewrite or remove it and post the new value to one shared LiveData.
 */
package account

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.JsonUtil
import com.solravio.lib.base.BaseApp

/**
 * Holds the signed-in account, stored across starts, and tells observers when it changes.
 */
object LoginManager {
    private val prefs get() = BaseApp.get().getSharedPreferences("account", Context.MODE_PRIVATE)

    private val stateLiveData = MutableLiveData<AccountState?>()

    /**
     * Null when nothing is stored or the stored text does not parse into an AccountState.
     */
    val accountState: AccountState?
        get() = JsonUtil.json2Obj(prefs.getString("state", null), AccountState::class.java)

    fun accountState(): AccountState? = accountState

    fun getAccount(): AccountState? = accountState

    fun currentUser(): AccountState? = accountState

    fun isLoggedIn(): Boolean = accountState != null

    fun accountStateLiveData(): LiveData<AccountState?> {
        // Refreshed from storage on each call; setValue means this must run on the main thread.
        stateLiveData.value = accountState
        return stateLiveData
    }

    fun login(state: AccountState) {
        prefs.edit().putString("state", JsonUtil.toJson(state)).apply()
        stateLiveData.postValue(state)
    }

    fun logout(callback: (() -> Unit)?) {
        prefs.edit().remove("state").apply()
        stateLiveData.postValue(null)
        callback?.invoke()
    }
}
