/*
 * Collects the flight filter: a departure date from a date picker, a destination city chosen in
 * CityListActivity and the logged-in user's city as origin. The chosen city comes back as a
 * City.CityEventTap on RxBus, which listenTapEvent stores in the form and in destinationCityId.
 * Submitting asks dataFlight to build the filter and posts the result on RxBus; a null result
 * shows the empty-field message instead. The fragment is registered on RxBus from onViewCreated
 * until onDestroyView, so the handler's view!! only runs while a view exists.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.event.City
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.stringGet

import java.util.Calendar

import kotlinx.android.synthetic.main.flight_number_input_layout.*
import kotlinx.android.synthetic.main.flight_number_input_layout.view.*

import org.jetbrains.anko.toast

class FlightNumberFilterView : Fragment() {

    private var progress: PopupProgress? = null

    /**
     * A separate FlightNumberVM for this fragment, not the shared instance.
     */
    private var dataFlight = FlightNumberVM()
    /**
     * Stays empty until a city tap event arrives, and submitFilter passes it as it is.
     */
    private var destinationCityId = ""


    companion object {
        private val TAG = FlightNumberFilterView::class.java.simpleName
        fun getTAG() = TAG

        fun newInstance(): FlightNumberFilterView = FlightNumberFilterView().apply {
            arguments = Bundle()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.flight_number_input_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Sout.thisContext(javaClass)
        // Registering here and unregistering in onDestroyView pairs the subscription with the view
        // lifecycle.
        RxBus.get().register(this)
        progress = PopupProgress(activity!!)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.get().unregister(this)
    }

    private fun setupViews() {
        view!!.edDepartureBtn.click {
            openDatePicker()
        }
        view!!.edDestinationBtn.click {
            openCityListPopup()
        }
        view!!.submitFilterBtn.click {
            submitFilter()
        }

    }

    private fun openDatePicker() {
        // The picker opens on today's date; Calendar.MONTH is zero-based, as DatePickerDialog
        // expects.
        val calendar = Calendar.getInstance()
        val mYear = calendar.get(Calendar.YEAR)
        val mMonth = calendar.get(Calendar.MONTH)
        val mDay = calendar.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            activity!!,
            R.style.DatePickerTheme,
            DatePickerDialog.OnDateSetListener { picker, year, monthOfYear, dayOfMonth ->
                val dateData = "$year-${(monthOfYear + 1)}-$dayOfMonth"
                Sout.log("Tanggal salin", dateData)
                view!!.ed_departure_date.setText(dateData)
            },
            mYear, mMonth, mDay
        )
        datePickerDialog.show()
    }

    private fun openCityListPopup() {
        // Does nothing when detached; the pick returns through RxBus, not an activity result.
        activity?.also {
            it.startActivity(Intent(it, CityListActivity::class.java))
        }
    }

    private fun submitFilter() {
        // Nothing happens when detached or when loadUserData returns null.
        activity?.apply {
            UserParsel
                .instance
                .loadUserData()?.also { user ->
                    with (dataFlight) {
                        // also returns its non-null receiver, so the toast after ?: runs only when
                        // initInputFilter returns null.
                        initInputFilter(
                            date = ed_departure_date.text.toString(),
                            origin = user.cityId,
                            destination = destinationCityId
                        )?.also {
                            RxBus.get().post(it)
                        } ?: toast(stringGet(R.string.message_empty_data_field))
                    }
                }
        }
    }

    /**
     * Called by RxBus for each City.CityEventTap posted while registered.
     */
    @Subscribe
    fun listenTapEvent(event: City.CityEventTap) {
        view!!.ed_destination_city.setText(event.cityName)
        destinationCityId = event.cityId
    }
}
