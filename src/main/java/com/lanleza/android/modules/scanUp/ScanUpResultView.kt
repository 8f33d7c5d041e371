/*
 * Shows the details of one scan-up result in a fragment. newInstance stores the ScanUpData under
 * the "data" key in the fragment's arguments. On view creation, setupView sets the title, hides
 * the warning panel, builds an empty DetailDataAdapter list and keeps a reference to that adapter.
 * attachData later reads the argument back, turns it into DetailData rows through ScanUpShipmentVM
 * and swaps them into the adapter. The title, list and buttons are looked up in the host activity
 * rather than in the fragment's own view.
 */
package com.lanleza.android.modules.scanUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.cores.models.ScanUpShipmentVM
import com.lanleza.android.model.DetailData
import com.lanleza.android.modules.view.InfoMessageLayout
import com.lanleza.android.modules.view.adapters.DetailDataAdapter
import com.lanleza.android.utils.AdapterStyle
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.goingBack
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible

class ScanUpResultView : Fragment() , InfoMessageLayout {

    override fun didTapReloadBtn() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.scan_up_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupView()
    }

    /**
     * This runs after onViewCreated, so the adapter that setupView created already exists when
     * attachData fills it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Sout.thisContext(this.javaClass)
        this.attachData()
    }

    override fun setupMessageInfoLayout() {
        this.view!!.findViewById<AppCompatImageButton>(R.id.reloadBtn).click {
            didTapReloadBtn()
        }
        // The reload button starts hidden, and the warning panel is hidden until a message is
        // shown.
        this.view!!.findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
        this.showMessageInfo(false)
    }

    /**
     * The text is always replaced, while state only decides whether the warning layout is visible.
     */
    override fun showMessageInfo(state: Boolean, message: String) {
        this.view!!.findViewById<TextView>(R.id.messageInfoTx).text = message
        if (state) {
            this.view!!.findViewById<RelativeLayout>(R.id.warningLayout).visible()
        } else {
            this.view!!.findViewById<RelativeLayout>(R.id.warningLayout).gone()
        }
    }

    private fun setupView() {
        val act = this.activity
        if ( act != null ) {
            // These views come from the host activity, so its layout must contain these ids.
            act.findViewById<AppCompatTextView>(R.id.txTitleName).text = act.stringGet(R.string.str_scan_up)
            act.findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
            this.setupMessageInfoLayout()
            // Setup Recycler View
            val listview = act.findViewById<RecyclerView>(R.id.listview)
            listview.layoutManager = LinearLayoutManager(act, RecyclerView.VERTICAL, false)
            // The list's own size does not change when items change.
            listview.setHasFixedSize(true)
            // Nested scrolling is turned off, so the list does not scroll separately inside a
            // scrolling parent.
            listview.isNestedScrollingEnabled = false
            val list = arrayListOf<DetailData>()
            listview.adapter = DetailDataAdapter(list, AdapterStyle.LIST)
            // The adapter is cached so attachData can replace its rows later without looking up
            // the list again.
            this.adapter = (act.findViewById<RecyclerView>(R.id.listview).adapter as DetailDataAdapter)
        }
        this.setupButtons()
    }

    private fun setupButtons() {
        val act = this.activity
        if ( act != null ) {
            act.findViewById<AppCompatButton>(R.id.finishBtn).click {
                // The finish button closes the whole host activity, not just this fragment.
                act.finish()
            }
            act.findViewById<AppCompatImageButton>(R.id.backBtn).click {
                goingBack(this)
            }
        }
    }

    private fun attachData() {
        val act = this.activity
        val arguments = this.arguments
        if ( act != null && arguments != null) {
            // The key must match the one newInstance writes.
            val res = arguments.getParcelable<ScanUpShipmentResponseData.ScanUpData>("data")
            if (res != null) {
                val list = ScanUpShipmentVM.instance.setupDetailData(act, res)
                // The whole data source is replaced and every row is redrawn. If setupView skipped
                // the setup because the activity was null, the adapter is null and nothing
                // changes.
                this.adapter?.datasrc = list
                this.adapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * This stays null until setupView assigns it.
     */
    private var adapter : DetailDataAdapter? = null

    companion object {

        val TAG: String = ScanUpResultView::class.java.simpleName
        /**
         * The result is passed as a Parcelable argument so attachData can read it back under
         * "data".
         */
        fun newInstance(data : ScanUpShipmentResponseData.ScanUpData) : ScanUpResultView {
            val view = ScanUpResultView()
            var bundle = Bundle()
            bundle.putParcelable("data", data)
            view.arguments = bundle
            return view
        }
    }
}
