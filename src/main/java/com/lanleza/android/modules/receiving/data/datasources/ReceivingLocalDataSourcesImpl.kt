/*
 * Keeps one ReceivingEntity as a JSON string under a single preference key, so each save replaces
 * the last one.
 */
package com.lanleza.android.modules.receiving.data.datasources

import com.google.gson.Gson
import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceException
import com.pixplicity.easyprefs.library.Prefs

class ReceivingLocalDataSourcesImpl : ReceivingLocalDataSources{
    private val tag_receiving = "tag_receiving"
    /**
     * Returns an empty string when nothing was stored.
     */
    fun getReceiving() : String = Prefs.getString(tag_receiving,"")
    fun setReceiving(value : String) {Prefs.putString(tag_receiving,value)}

    override fun save(data: ReceivingEntity) {
        val json = Gson().toJson(data)
        setReceiving(json)
        shout("receiving entity", json)
    }

    /**
     * Gson gives null for an empty string, so an unset or reset key loads as null; malformed JSON
     * is traced and also yields null.
     */
    override fun loadData(): ReceivingEntity? {
        return try {
            Gson().fromJson(getReceiving(), ReceivingEntity::class.java)
        }catch (e : Exception){
            traceException(e)
            null
        }
    }

    override fun reset() {
        setReceiving("")
    }


}
