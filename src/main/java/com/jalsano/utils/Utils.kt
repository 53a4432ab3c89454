/*
 * Parses JSON text into Gson or org.json objects, and copies org.json objects and arrays into
 * React Native's writable maps and arrays. convertJsonToMap and convertJsonToArray call each other
 * for nested objects and arrays, so a tree of any depth is copied in one recursive walk. Each
 * value is matched by its runtime type and stored with the setter for that type.
 */
package com.jalsano.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON conversions for the React Native bridge. Each throws on text that is not a JSON object.
 */
class Utils {

    /**
     * Gson's asJsonObject throws when the text parses to an array or a primitive instead of an
     * object.
     */
    fun convertStringToJson(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    @Throws(JSONException::class)
    fun convertStringToJSON(json: String): JSONObject = JSONObject(json)

    /** The object as a React Native map, nested objects and arrays included; JSON null stays null. */
    @Throws(JSONException::class)
    fun convertJsonToMap(jsonObject: JSONObject): WritableMap {
        val map = Arguments.createMap()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // An Int stays an int, while a Long, Float or Double is widened to Double. Any
            // unlisted type is sent as its toString text, and JSONObject.NULL becomes a JS null.
            // For example, {"a":1,"b":2.5,"c":null} gives putInt a=1, putDouble b=2.5 and putNull
            // c.
            when (val value = jsonObject.get(key)) {
                is JSONObject -> map.putMap(key, convertJsonToMap(value))
                is JSONArray -> map.putArray(key, convertJsonToArray(value))
                is Boolean -> map.putBoolean(key, value)
                is Int -> map.putInt(key, value)
                is Long, is Float, is Double -> map.putDouble(key, (value as Number).toDouble())
                is String -> map.putString(key, value)
                else -> if (value == JSONObject.NULL) map.putNull(key) else map.putString(key, value.toString())
            }
        }
        return map
    }

    @Throws(JSONException::class)
    fun convertJsonToArray(jsonArray: JSONArray): WritableArray {
        val array = Arguments.createArray()
        // Indices are walked in order, so element i of the JSON array becomes element i of the
        // result, under the same type rules as convertJsonToMap.
        for (i in 0 until jsonArray.length()) {
            when (val value = jsonArray.get(i)) {
                is JSONObject -> array.pushMap(convertJsonToMap(value))
                is JSONArray -> array.pushArray(convertJsonToArray(value))
                is Boolean -> array.pushBoolean(value)
                is Int -> array.pushInt(value)
                is Long, is Float, is Double -> array.pushDouble((value as Number).toDouble())
                is String -> array.pushString(value)
                else -> if (value == JSONObject.NULL) array.pushNull() else array.pushString(value.toString())
            }
        }
        return array
    }
}
