/*
 * Lists the hubs that have open containers and opens a container list for the hub tapped. Once the
 * view exists, it builds the progress popup, the list adapter and the back and reload buttons.
 * After the activity is created, it fetches the hubs through LibraryApi. On error it hides the
 * list behind a warning text, and on success it swaps in the adapter data. Reload repeats the same
 * fetch, and pending fetches are kept in a disposable set that is cleared when the view is
 * destroyed.
 */
package com.lanleza.android.modules.view.containerManager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.HubVM
import com.lanleza.android.modules.view.adapters.BaseListAdapter
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.goingBack
import com.lanleza.android.utils.extension.gotoNextFragment
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.hublist_layout.*

class HubListScreen: Fragment() {

    // Set in setupView from the RecyclerView's own adapter. It stays null if there was no activity
    // when the view was created, and then fetched hubs are dropped.
    private var adapter: BaseListAdapter? = null
    private var progressView: PopupProgress? = null

    private val subs = CompositeDisposable()
    private val api = ApiRequestHandler.instance

    companion object {
        val TAG = HubListScreen::class.java.simpleName
        fun newInstance(): HubListScreen {
            val fragment = HubListScreen()
            val bundle = Bundle()
            // The bundle stays empty because the hub list needs no input.
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.hublist_layout, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The popup and the views are built only while the fragment is attached to an activity.
        activity?.let {
            progressView = PopupProgress(it)
            setupView()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs after onViewCreated, so the adapter and popup exist before the first fetch can
        // answer.
        loadListHubData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subs.clear()
    }

    private fun setupView() {
        activity?.let { _activity ->
            _activity.listview.layoutManager = LinearLayoutManager(_activity, RecyclerView.VERTICAL, false)
            _activity.listview.adapter = BaseListAdapter()
            this.adapter = (_activity.listview.adapter as BaseListAdapter)

            // Every tapped item is cast to HubVM.HubItem, so the adapter must hold only hub items;
            // the position is ignored.
            adapter?.itemTap = { baseItem, position ->
                this.showContainerList(baseItem as HubVM.HubItem)
            }

            setupButtons()
        }
    }

    private fun showContainerList(item: HubVM.HubItem) {
        activity?.let {
            val fragment = ContainerListScreen.newInstance(item)
            gotoNextFragment(this, fragment, ContainerListScreen.TAG, R.id.content_layout)
        }
    }

    private fun setupButtons() {
        backBtn.click {
            goingBack(this)
        }

        reloadBtn.click {
            loadListHubData()
        }
    }

    private fun loadListHubData() {
        activity?.let { _activity ->
            _activity.isOnline {
                // Hides any earlier warning before the new request, so the list shows again while
                // loading.
                showInfoMessage(false)
                progressView?.showProgress(_activity.stringGet(R.string.str_loading_data))

                LibraryApi.shared.fetchHubContainerDidOpen(_activity,
                        {message: MessageInfo ->

                            progressView?.hideProgress()
                            showInfoMessage(true, message.message)

                        },
                        {source: List<HubVM.HubItem> ->

                            progressView?.hideProgress()
                            adapter?.swapData(source)
                        }).let { subs.add(it) }
            }
        }
    }

    // True shows the warning with the text and hides the list; false does the reverse. For
    // example, showInfoMessage(false) writes "message" into the text field while that field is
    // hidden.
    private fun showInfoMessage(state: Boolean, message: String = "message") {
        this.messageInfoTx.text = message
        if (state) {
            this.warningLayout.visible()
            this.listview.gone()
        } else {
            this.warningLayout.gone()
            this.listview.visible()
        }
    }

}
