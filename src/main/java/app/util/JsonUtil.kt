/*
 * Wraps one shared Gson instance. Parse failures are logged and turned into null or an empty list
 * instead of being thrown.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * JSON through Gson; a text that does not parse gives null.
 */
object JsonUtil {
    private val gson = Gson()

    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun obj2Json(obj: Any?): String = toJson(obj)

    fun <T> fromJson(json: String?, cls: Class<T>): T? = json2Obj(json, cls)

    fun <T> json2Obj(json: String?, cls: Class<T>): T? = try {
        gson.fromJson(json, cls)
    } catch (e: Exception) {
        Logger.logException(e)
        null
    }

    /**
     * TypeToken builds List<cls> at runtime, since a generic T has no class of its own; null input
     * gives an empty list.
     */
    fun <T> json2ObjList(json: String?, cls: Class<T>): List<T> = try {
        gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, cls).type) ?: emptyList()
    } catch (e: Exception) {
        Logger.logException(e)
        emptyList()
    }
}
