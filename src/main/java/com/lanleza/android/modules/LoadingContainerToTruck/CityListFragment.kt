/*
 * Shows a vertical list of cities fetched through LibraryApi and reports the one the user taps.
 * onViewCreated builds the list, its adapter and the progress popup, and onActivityCreated then
 * starts the fetch. The fetch's error callback shows the warning panel in place of the list, and
 * its success callback fills the adapter. The reload button repeats the fetch. A tap posts a
 * CityEventTap on RxBus and finishes the host activity, and pending requests kept in subs are
 * dropped when the view is destroyed.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.event.City
import com.lanleza.android.modules.view.InfoMessageLayout
import com.lanleza.android.modules.view.adapters.BaseListAdapter
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.ctx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.networking.ApiRequestHandler

import io.reactivex.disposables.CompositeDisposable

/**
 * A simple [Fragment] subclass.
 * Use the [CityListFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class CityListFragment : Fragment(), InfoMessageLayout {
    /**
     * CityListSelectablePopup uses TAG as the fragment tag when it adds this list.
     */
    companion object {
        val TAG = CityListFragment::class.java.simpleName
        fun newInstance() = CityListFragment().apply { arguments = Bundle() }
    }

    private var progress: PopupProgress? = null
    private var adapter: BaseListAdapter? = null
    /**
     * Holds every in-flight city request so that onDestroyView can dispose of them together.
     */
    private val subs = CompositeDisposable()
    private val api: ApiRequestHandler =  ApiRequestHandler.instance
    override fun setupMessageInfoLayout() {
        // Wires the reload button and starts with the list shown and the warning hidden; because
        // it goes through requireView, it can only run once the view exists.
        requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).click { didTapReloadBtn() }
        showMessageInfo(false)
    }

    /**
     * The warning text is written on every call, even when hiding; true swaps the list out for the
     * warning panel and false does the reverse.
     */
    override fun showMessageInfo(state: Boolean, message: String) {
        requireView().findViewById<TextView>(R.id.messageInfoTx).text = message
        if (state) {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
            requireView().findViewById<RecyclerView>(R.id.listviewCommon).gone()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
            requireView().findViewById<RecyclerView>(R.id.listviewCommon).visible()
        }
    }

    override fun didTapReloadBtn() {
        makeRequestCityData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.recyclerview_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply {
            progress = PopupProgress(this)
            val listView = this.findViewById<RecyclerView>(R.id.listviewCommon)
            listView.apply {
                layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
                // Inside listView.apply the innermost receiver wins, so this sets the
                // RecyclerView's adapter, not the fragment's field; the next step copies it into
                // the field.
                adapter = BaseListAdapter()
                addItemDecoration(DividerItemDecoration(ctx, LinearLayoutManager.VERTICAL))
            }
            // Here the implicit receiver is the activity, which has no adapter property, so this
            // assigns the fragment's field; the cast reads back the BaseListAdapter just set.
            adapter = listView.adapter as BaseListAdapter
            // Each tapped item is cast to City.CityResponseItem, so an item of any other type
            // would throw ClassCastException; the second argument is ignored.
            adapter?.itemTap = { item, _ -> assignCityValue(item as City.CityResponseItem) }
            setupMessageInfoLayout()
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Sout.thisContext(this::class.java)
        // In the fragment lifecycle this runs after onViewCreated, so progress, adapter and the
        // message layout are ready before the first fetch.
        makeRequestCityData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes of pending requests so their callbacks never call requireView on a
        // destroyed view; unlike dispose, it leaves subs usable if the view is created again.
        subs.clear()
    }

    private fun makeRequestCityData() {
        // Does nothing while the fragment has no activity. The first callback handles failure and
        // shows its message in the warning panel; the second hands the result to the adapter and
        // brings the list back.
        activity?.let {
            progress?.showProgress()
            subs.add(
                LibraryApi.shared.fetchCitiesData(it, {
                    progress?.hideProgress()
                    showMessageInfo(true, it.message)
                }, {
                    progress?.hideProgress()
                    adapter?.swapData(it)
                    showMessageInfo(false)
                }))
        }

    }

    private fun showWarningMessage(state: Boolean, message: String = ""){
        if (state) {
            requireView().findViewById<TextView>(R.id.messageInfoTx).text = message
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
            requireView().findViewById<RecyclerView>(R.id.listviewCommon).gone()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
            requireView().findViewById<RecyclerView>(R.id.listviewCommon).visible()
        }
    }

    private fun assignCityValue(data: City.CityResponseItem) {
        // Posts the chosen city's id and name before finishing the host activity;
        // CityListSelectablePopup dismisses itself on this same event type.
        RxBus.get().post(City.CityEventTap(data.id, data.name))
        activity?.finish()
    }

}
