/*
 * Shows call-transport history as a vertical list with dividers, and opens a barcode popup when an
 * entry is tapped. onViewCreated sets up the RecyclerView, its BaseListAdapter and the tap
 * handler. onActivityCreated then fills the adapter from CallIzzyTransportResult.instance.
 * showWarningMessage swaps between the list and a warning panel, depending on whether there is
 * data to show.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanleza.android.R
import com.lanleza.android.model.CallIzzyTransportResult
import com.lanleza.android.modules.view.adapters.BaseListAdapter
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.ctx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.recyclerview_layout.*
import kotlinx.android.synthetic.main.recyclerview_layout.view.*

class HistoryCallTransportFragment : Fragment() {

  companion object {
    val TAG = HistoryCallTransportFragment::class.java.simpleName

    /**
     * Attaches an empty arguments Bundle, so the fragment is created with no input values.
     */
    fun init(): HistoryCallTransportFragment {
      val fragment = HistoryCallTransportFragment()
      val bundle = Bundle()
      fragment.arguments = bundle
      return fragment
    }
  }

  private var adapter: BaseListAdapter? = null
  private var progress: PopupProgress? = null

  // Cleared in onDestroyView, when the fragment's view is torn down.
  private val subs = CompositeDisposable()
  private val api = ApiRequestHandler.instance

  override fun onCreate(state: Bundle?) {
    super.onCreate(state)

    Sout.thisContext(this.javaClass)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
    return inflater.inflate(R.layout.recyclerview_layout, container, false)
  }

  override fun onViewCreated(view: View, state: Bundle?) {
    super.onViewCreated(view, state)

    activity?.let {

      progress = PopupProgress(it)

      // Inside apply the receiver is the RecyclerView, so the adapter assigned here is the
      // RecyclerView's own property, not the fragment's field.
      it.listviewCommon.apply {
        layoutManager = LinearLayoutManager(it.listviewCommon.ctx, LinearLayoutManager.VERTICAL, false)
        adapter = BaseListAdapter()
        addItemDecoration(DividerItemDecoration(it.listviewCommon.ctx, LinearLayoutManager.VERTICAL))
      }

      // Reads the adapter back and casts it, so the fragment keeps a typed reference for swapData
      // and itemTap.
      adapter = it.listviewCommon.adapter as BaseListAdapter

      // Each tapped row's model is cast to ShipmentData, and its code is handed to the barcode
      // popup.
      adapter?.itemTap = { model, id ->
        val data = model as CallIzzyTransportResult.ShipmentData
        showBarcodePopup(data.code)
      }

      // Starts with the list visible and the warning panel hidden until loading decides otherwise.
      showWarningMessage(false)
    }
  }

  override fun onActivityCreated(state: Bundle?) {
    super.onActivityCreated(state)

    // Loading runs here, after onViewCreated has created the adapter, so swapData has a list to
    // fill.
    loadHistoryCallTransportData()
  }

  override fun onDestroyView() {
    super.onDestroyView()

    subs.clear()
  }

  private fun generateDummyData(): ArrayList<CallIzzyTransportResult.ShipmentData> {
    val dummy = ArrayList<CallIzzyTransportResult.ShipmentData>()

    dummy.add(CallIzzyTransportResult.ShipmentData("001", "SHP9878345", "2019-5-3",
        CallIzzyTransportResult.UserCalling("sam", "rivers")))
    dummy.add(CallIzzyTransportResult.ShipmentData("002", "SHP5878345", "2019-6-3",
        CallIzzyTransportResult.UserCalling("sam", "rivers")))
    dummy.add(CallIzzyTransportResult.ShipmentData("003", "SHP6878345", "2019-7-3",
        CallIzzyTransportResult.UserCalling("sam", "rivers")))

    return dummy
  }

  private fun loadHistoryCallTransportData() {
    activity?.let {

      val emptyMessage = it.stringGet(R.string.message_empty_data)
      // The history is read directly, not through a network call. If calls is non-null, its rows
      // go to the adapter and the warning appears only when the list is empty. A null response or
      // null calls shows the empty-data message.
      val response = CallIzzyTransportResult.instance.loadCallTransportHistory()

      response?.calls?.let {

        adapter?.swapData(it)

        showWarningMessage(it.isEmpty(), emptyMessage)

      } ?: run {

        showWarningMessage( true, emptyMessage)

      }

    }
  }

  // With true, the message goes into the warning panel, and the reload button and list are hidden.
  // With false, the panel is hidden and the list shown. The message is used only in the true
  // branch.
  private fun showWarningMessage(state: Boolean, message: String = "") {
      if (state) {
        view!!.messageInfoTx.text = message

        view!!.warningLayout.visible()
        view!!.reloadBtn.gone()
        view!!.listviewCommon.gone()
      } else {
        view!!.warningLayout.gone()
        view!!.listviewCommon.visible()
      }
  }

  private fun showBarcodePopup(code: String) {
    val barcodePopup = CallTransportResultPopup.init(code)
    // With isCancelable false, the popup cannot be dismissed by back press or an outside touch. It
    // goes to the child fragment manager, so it belongs to this fragment.
    barcodePopup.isCancelable = false
    barcodePopup.show(childFragmentManager, CallTransportResultPopup.TAG)
  }

}
