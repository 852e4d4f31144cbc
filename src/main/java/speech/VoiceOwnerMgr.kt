/*
 * Maps the four voice-choice view IDs to TTS speaker names and icons, with one table each for
 * Chinese and English. It stores the chosen name and the playback speed in AppSettings. Only the
 * name string is persisted. The view ID and icon are found again by looking that name up in the
 * name table. setVoiceOwnerByViewId writes the name, and getSpeakerName hands it to GSpeaker.
 */
package speech

import androidx.collection.SparseArrayCompat
import app.util.Logger
import res.R
import settings.AppSettings

object VoiceOwnerMgr {
    private const val TAG = "GVoiceOwnerMgr"

    /**
     * All four tables use the same four keys, so any key taken from a name table also has an icon
     * in the matching icon table.
     */
    private val zhSpeakerNames = SparseArrayCompat<String>().apply {
        put(R.id.zh1Option, "aida")
        put(R.id.zh2Option, "xiaogang")
        put(R.id.zh3Option, "sijia")
        put(R.id.zh4Option, "aijia")
    }
    private val enSpeakerNames = SparseArrayCompat<String>().apply {
        put(R.id.zh1Option, "andy")
        put(R.id.zh2Option, "Eric")
        put(R.id.zh3Option, "ava")
        put(R.id.zh4Option, "Emily")
    }
    private val zhSpeakerIcons = SparseArrayCompat<Int>().apply {
        put(R.id.zh1Option, R.drawable.active_user_01)
        put(R.id.zh2Option, R.drawable.active_user_02)
        put(R.id.zh3Option, R.drawable.active_user_03)
        put(R.id.zh4Option, R.drawable.active_user_04)
    }
    private val enSpeakerIcons = SparseArrayCompat<Int>().apply {
        put(R.id.zh1Option, R.drawable.active_user_01_en)
        put(R.id.zh2Option, R.drawable.active_user_02_en)
        put(R.id.zh3Option, R.drawable.active_user_03_en)
        put(R.id.zh4Option, R.drawable.active_user_04_en)
    }

    /**
     * The stored name is returned as is, without checking it against the tables.
     */
    fun getSpeakerName(isZhCnAudio: Boolean): String {
        return if (isZhCnAudio) AppSettings.zhSpeaker else AppSettings.enSpeaker
    }

    /**
     * getSpeakerViewId only returns keys present in every table, so this lookup finds an icon.
     */
    fun getSpeakerIcon(isZhCnAudio: Boolean): Int? {
        val icons = if (isZhCnAudio) zhSpeakerIcons else enSpeakerIcons
        return icons.get(getSpeakerViewId(isZhCnAudio))
    }

    fun getSpeakerViewId(isChinese: Boolean): Int {
        val ownerIndexMap = if (isChinese) zhSpeakerNames else enSpeakerNames
        val name = if (isChinese) AppSettings.zhSpeaker else AppSettings.enSpeaker
        // Compared by value: indexOfValue compares by identity, and a name read back from the
        // settings is another instance of the table's string.
        val index = (0 until ownerIndexMap.size()).firstOrNull { ownerIndexMap.valueAt(it) == name } ?: -1
        // A stored name not found in the table falls back to zh3Option. That key maps to "sijia"
        // for Chinese and to "ava" for English.
        return if (index >= 0) ownerIndexMap.keyAt(index) else R.id.zh3Option
    }

    fun getSpeed(): Float {
        return AppSettings.speed
    }

    /**
     * An unknown view ID gives a null owner. It is logged, and the settings are left unchanged.
     */
    fun setVoiceOwnerByViewId(viewId: Int, isChinese: Boolean) {
        val owners = if (isChinese) zhSpeakerNames else enSpeakerNames
        val owner = owners.get(viewId)
        Logger.info(TAG, "setVoiceOwnerByViewId: $viewId, owner = $owner, zhCN = $isChinese")
        if (owner != null) {
            if (isChinese)
                AppSettings.zhSpeaker = owner
            else
                AppSettings.enSpeaker = owner
        }
    }

    /**
     * The value is stored as given, with no range check.
     */
    fun setSpeed(speed: Float) {
        AppSettings.speed = speed
    }
}

/** The speed under the property name that callers use. */
var VoiceOwnerMgr.speed: Float
    get() = getSpeed()
    set(value) = setSpeed(value)
