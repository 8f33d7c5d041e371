/*
 * Flattens a User into a snapshot made only of String fields and stores it as JSON in
 * PrefHelper.userdata through Gson. It can then read that snapshot back, check whether one exists,
 * and send a logout request with the stored token. keepUserData must run before loadUserData can
 * return data. The methods read and write PrefHelper rather than the receiver's own fields, so any
 * UserParsel instance, including the shared one, sees the same stored user.
 */
package com.lanleza.android.model

import com.google.gson.Gson
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.extension.nullCheck
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.ServiceGenerator

class UserParsel {
    var username: String = ""
    var name: String = ""
    var profilePicture: String = ""
    var accessToken: String = ""
    var identifier: String = ""
    var playerId: String = ""
    var status: String = ""
    var phone: String = ""
    var hubKey:String = ""
    var hubCode:String = ""
    var hubName:String = ""
    var cityId: String = ""
    var timezone:String = ""

    fun keepUserData(user: User) {
        // A fresh object is filled and serialized, so the receiver's own fields never change here.
        val userParsel = UserParsel().apply {
            username = nullCheck(user.username)
            name = nullCheck(user.profile?.name)
            profilePicture = nullCheck(user.profile?.profilePicture)
            accessToken = nullCheck(user.currentDevice?.accessToken)
            identifier = nullCheck(user.currentDevice?.identifier)
            playerId = nullCheck(user.currentDevice?.playerId)
            status = nullCheck(user.status)
            phone = user.profile?.phone ?: ""
            hubKey = nullCheck(user.hub?._key)
            hubCode = nullCheck(user.hub?.code)
            hubName = nullCheck(user.hub?.name)
            // cityId is set only when the hub has one, and otherwise stays "".
            user.hub?.cityId?.let { cityId = grabCityIdNumber(it) }
            timezone = nullCheck(user.timezone)
        }

        PrefHelper.userdata = Gson().toJson(userParsel)
    }

    /**
     * If userdata is an empty string, Gson returns null, which is why the return type is nullable.
     */
    fun loadUserData(): UserParsel? {
        return Gson().fromJson(PrefHelper.userdata, UserParsel::class.java)
    }

    /**
     * Keeps the text after the last slash: "cities/42" gives "42". A string with no slash comes
     * back whole, because -1 + 1 is 0, and one that ends in a slash gives "".
     */
    fun grabCityIdNumber(city: String): String {
        return city.substring(city.lastIndexOf("/") + 1)
    }

    fun previewUserDataJson(): String {
        return PrefHelper.userdata
    }

    fun logout(completion: () -> Unit) {
        // "-" is sent as the token when no user has been stored.
        val token = loadUserData()?.accessToken ?: "-"

        // All three callbacks passed to doSubscribe call completion, so the caller is called back
        // whichever way the request ends.
        ApiRequestHandler().doSubscribe(ServiceGenerator.createService(PrefHelper.deviceId, token).logout(), {
            completion()
        }, {
            completion()
        }) {
            completion()
        }
    }

    /**
     * Only checks that the stored string is non-empty and does not parse it.
     */
    fun checkUser(): Boolean = PrefHelper.userdata.isNotEmpty()

    companion object {
        val instance = UserParsel()
    }
}
