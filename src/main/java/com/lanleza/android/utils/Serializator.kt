/*
 * Converts any model to JSON text, and parses JSON text back into a given class, using one Gson
 * instance per Serializator.
 */
package com.lanleza.android.utils

import com.google.gson.Gson

class Serializator {

    private val gson = Gson()

    fun <T> toString(objectModel: T): String {
        return gson.toJson(objectModel)
    }

    fun <T> toObjectModel(stringModel: String, objectModel: Class<T>): T? {
        var response : T? = null
        try {
            // Malformed text or a type mismatch makes Gson throw; the exception is swallowed and
            // null is returned instead, and the trace prints only in debug mode, so callers must
            // handle null.
            response = gson.fromJson(stringModel, objectModel)
        } catch (e: Exception) {
            Sout.trace(e)
        }
        return response
    }
}
