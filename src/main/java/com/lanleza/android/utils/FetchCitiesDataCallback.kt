/*
 * Unwraps the city list from a RootResponseArrayModel and passes it to the completion as an
 * ArrayList.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.RootResponseArrayModel
import com.lanleza.android.model.event.City

import java.util.ArrayList

class FetchCitiesDataCallback(private val completion: (java.util.ArrayList<City.CityResponseItem>) -> kotlin.Unit?):( RootResponseArrayModel<City.CityResponseItem>) -> Unit {
    override fun invoke(response: RootResponseArrayModel<City.CityResponseItem>) {
        // The elvis operator turns a null data list into a new empty ArrayList, so the completion
        // never gets null.
        @Suppress("UNCHECKED_CAST")
        completion((response.data as ArrayList<City.CityResponseItem>?) ?: ArrayList())
    }

}
