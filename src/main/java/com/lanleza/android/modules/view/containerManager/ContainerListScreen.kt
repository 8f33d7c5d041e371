/*
 * A fragment that lists the containers of one hub and opens CloseContainerDialog for a tapped row.
 * newInstance stores the hub under "data". setupView, called from onViewCreated, builds the
 * RecyclerView and its tap handler, and onActivityCreated later puts the hub's containers into the
 * adapter. This works only in that order, because the adapter field is set in setupView and is
 * still null before it runs.
 */
package com.lanleza.android.modules.view.containerManager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.model.HubVM
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.modules.view.adapters.BaseListAdapter

class ContainerListScreen: Fragment() {

    private var adapter: BaseListAdapter?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The hub list layout is reused here; the code needs only its listview.
        return inflater.inflate(R.layout.hublist_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no "data" argument, or no hub in it, the list stays empty.
        arguments?.let {b ->
            val data = b.getParcelable<HubVM.HubItem>("data")
            data?.let {
                adapter?.swapData(it.containers)
            }
        }
    }

    private fun setupView() {
        activity?.let {act ->

            val recyclerView = act.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listview)
            recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(act, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = BaseListAdapter()
            recyclerView.addItemDecoration(androidx.recyclerview.widget.DividerItemDecoration(act, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL))

            // The adapter just created is read back and kept in a field so onActivityCreated can
            // swap data into it.
            adapter = act.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listview).adapter as BaseListAdapter

            adapter?.apply {
                // The cast assumes every row holds a ContainerItem; any other type throws
                // ClassCastException on tap.
                itemTap = {data, vh ->
                    data as ScanContainerVM.ContainerItem

                    // Only the code and flag are known here. In the dialog, the empty departure is
                    // hidden, and the close request sends the code.
                    val container = ScanContainerVM.ScanContainerResponse("", data.code, "","",data.flag,"","")
                    showCloseContainerDialog(container)
                }
            }

        }
    }

    private fun showCloseContainerDialog(data: ScanContainerVM.ScanContainerResponse) {
        this.activity?.let {act ->
            val dialog = CloseContainerDialog.newInstance(data)
            // This repeats the dialog's own non-cancelable setup, so it can't be closed with the
            // back key.
            dialog.isCancelable = false
            dialog.show(act.supportFragmentManager, CloseContainerDialog.TAG)
        }
    }

    companion object {

        val TAG = ContainerListScreen::class.java.simpleName

        /**
         * The hub goes in under "data", the key that onActivityCreated reads.
         */
        fun newInstance(hubData: HubVM.HubItem): ContainerListScreen {
            val fragment = ContainerListScreen()
            val args = Bundle().apply {
                putParcelable("data", hubData)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
