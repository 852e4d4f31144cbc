package settings

import android.content.Context
import android.content.SharedPreferences
import com.solravio.lib.base.BaseApp

/**
 * The app's stored settings, on one SharedPreferences file.
 */
object AppSettings {
    private val prefs: SharedPreferences
        get() = BaseApp.get().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** Base URL of the word, speech and recognition services; the stand-in server in stubs/ by default. */
    var serviceUrl: String
        get() = prefs.getString("service_url", "http://127.0.0.1:8765/") ?: ""
        set(value) = prefs.edit().putString("service_url", value).apply()

    /** Where the table service's stand-in keeps its rows (stubs/). */
    var tableStorePath: String
        get() = prefs.getString("table_store_path", null)
            ?: java.io.File(System.getProperty("java.io.tmpdir"), "dictation-tablestore.json").path
        set(value) = prefs.edit().putString("table_store_path", value).apply()

    fun isPrivacyAgreed(): Boolean = prefs.getBoolean("privacy_agreed", false)

    fun setPrivacyAgreed(agreed: Boolean) = prefs.edit().putBoolean("privacy_agreed", agreed).apply()

    fun shouldShowBubble(): Boolean = prefs.getBoolean("bubble_shown", true)

    fun setBubbleShown(shown: Boolean) = prefs.edit().putBoolean("bubble_shown", shown).apply()

    fun getRecognizeCounter(): String = prefs.getString("recognize_counter", "") ?: ""

    fun setRecognizeCounter(counter: String) = prefs.edit().putString("recognize_counter", counter).apply()

    /** Dictation: manual mode. */
    var manualMode: Boolean
        get() = prefs.getBoolean("reminder_enabled", false)
        set(value) = prefs.edit().putBoolean("reminder_enabled", value).apply()

    /** Dictation: random order. */
    var randomOrder: Boolean
        get() = prefs.getBoolean("sound_enabled", true)
        set(value) = prefs.edit().putBoolean("sound_enabled", value).apply()

    /** Dictation: words masked on the cards. */
    var wordsMasked: Boolean
        get() = prefs.getBoolean("auto_sync", false)
        set(value) = prefs.edit().putBoolean("auto_sync", value).apply()

    /** Dictation: seconds between two words. */
    var intervalSeconds: Int
        get() = prefs.getInt("reminder_minutes", 10)
        set(value) = prefs.edit().putInt("reminder_minutes", value).apply()

    var zhSpeaker: String
        get() = prefs.getString("zh_speaker", "sijia") ?: "sijia"
        set(value) = prefs.edit().putString("zh_speaker", value).apply()

    var enSpeaker: String
        get() = prefs.getString("en_speaker", "ava") ?: "ava"
        set(value) = prefs.edit().putString("en_speaker", value).apply()

    /** The camera that the camera screen opens: 0 front, 1 back (camera settings). */
    var cameraFacing: Int
        get() = prefs.getInt("camera_facing", 1)
        set(value) = prefs.edit().putInt("camera_facing", value).apply()

    var speed: Float
        get() = prefs.getFloat("speed", 1.0f)
        set(value) = prefs.edit().putFloat("speed", value).apply()
}
