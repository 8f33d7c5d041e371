/*
 * Shows the flight-number dictionary as a vertical list in which every container already recorded
 * in the call-transport scanning progress is marked selected. onCreate creates the adapter and
 * starts the marking pass, and onViewCreated later attaches that same adapter to the list. Each
 * dictionary item passes through streamingList, has its matching containers flagged, and is
 * collected into processed; only on completion is the whole list handed to the adapter. The
 * subscription lives in subs, which onDestroy clears.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.modules.view.adapters.BaseManagedListAdapter
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.ctx
import com.lanleza.android.utils.extension.dpToPx

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.checkbox_container_call_transport_layout.*

import org.jetbrains.anko.toast

class ContainerCheckboxCallTransportScreen: Fragment() {
    /**
     * Created in onCreate, before any view exists, so it can receive swapData whether completion
     * arrives before or after onViewCreated attaches it.
     */
    private var rviewAdapter: BaseManagedListAdapter? = null
    private val flightNumberVM = FlightNumberVM.instance
    /**
     * Holds the streaming subscription so that clearing it in onDestroy stops callbacks that would
     * otherwise call activity!! on a detached fragment.
     */
    private val subs = CompositeDisposable()



    companion object {
        private val TAG = ContainerCheckboxCallTransportScreen::class.java.simpleName
        fun getTAG() =  TAG
        fun newInstance(): ContainerCheckboxCallTransportScreen = ContainerCheckboxCallTransportScreen().apply {
            arguments = Bundle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sout.thisContext(javaClass)
        // The adapter and the data pass start only while attached to an activity; otherwise
        // rviewAdapter stays null and the list gets no adapter.
        activity?.also {
            rviewAdapter = BaseManagedListAdapter()
            preparingCheckedData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.checkbox_container_call_transport_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply {
            listview.layoutManager = LinearLayoutManager(listview.ctx, RecyclerView.VERTICAL, false)
            listview.adapter = rviewAdapter
            // 14 dp becomes device pixels here, so the gap between rows scales with screen
            // density.
            val spacing = dpToPx(14)
            listview.addItemDecoration(GridSpacingItemDecoration(1, spacing, true))
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        subs.clear()
    }

    private fun preparingCheckedData() {
        // Both loads must return non-null; either !! throws in onCreate before any stream starts.
        val dictionaryData = flightNumberVM.loadDictionaryFlightNumberData()!!
        val checkedData = flightNumberVM.loadScanningProgressCallTransportData()!!
        val processed = arrayListOf<FlightNumberVM.RouteItemCheck>()
        // Flags are set on the dictionary items themselves, so processed holds the same objects
        // and the dictionary log at completion shows them selected too.
        subs.add(
            streamingList(
                dictionaryData,
                onNext = { item ->
                    // Mark every container that was already scanned as selected
                    checkedData.forEach { checked ->
                        item.route_schedule.forEach { route ->
                            route.containers.filter {
                                // A container is selected when its code equals any scanned code;
                                // duplicate scanned codes just set true again, and nothing is ever
                                // set back to false.
                                it.code == checked.code
                            }.forEach { container ->
                                container.isSelected = true
                            }
                        }
                    }
                    processed.add(item)
                },
                onError = {
                    activity!!.toast("Failed load data")
                    activity!!.onBackPressed()
                },
                completion = {
                    Sout.log("Dictionary Data", Gson().toJson(dictionaryData))
                    Sout.log("Checked Data", Gson().toJson(processed))
                    rviewAdapter?.swapData(processed)
                }
            )
        )

    }
}
