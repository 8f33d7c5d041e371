/*
 * Screen that lists already scanned items, with a remove action on each row. In onCreate the view
 * model gets the host activity. In onViewCreated the fragment sizes the top and bottom spacers to
 * the system bars, wires up the adapter and the back button, binds the empty-list message to the
 * view model's list, and then loads the items into the adapter. Removing a row updates the adapter
 * first, then copies the adapter's data source back into the view model and saves it. The view
 * model is saved again when the view is destroyed.
 */
package com.lanleza.android.modules.ScanCamera

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.dpToPx
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible

class ListPakcageFragment : Fragment() {

    companion object {
        val TAG: String = ListPakcageFragment::class.java.simpleName
    }

    private var viewModel = ExampleScanItemsViewModel()
    private val rviewAdapter = ExampleListScanItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if no activity is attached at this point, so the view model's activity is set
        // before initItems runs in onViewCreated.
        viewModel.activity = activity ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_package, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { activity ->

            activity.findViewById<RelativeLayout>(R.id.topSpace).layoutParams.height = activity.getStatusBarHeight()
            // The bottom spacer is zero when hasNavBar reports no navigation bar, so the content
            // can reach the screen edge.
            activity.findViewById<RelativeLayout>(R.id.bottomSpace).layoutParams.height = if (activity.hasNavBar(activity.resources)) activity.getNavBarHeight() else 0

            activity.findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
            activity.findViewById<TextView>(R.id.messageInfoTx).text = activity.stringGet(R.string.message_empty_scanned_container)

            // Each row's remove action is routed through didTapItemRview, which keeps the adapter,
            // the view model and storage in step.
            rviewAdapter.removeEvent = { position, item -> didTapItemRview(position, item) }

            activity.findViewById<RecyclerView>(R.id.rview).apply {
                adapter = rviewAdapter
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                addItemDecoration(GridSpacingItemDecoration(1, activity.dpToPx(18), true))
            }

            activity.findViewById<AppCompatImageButton>(R.id.backBtn).click {
                activity.onBackPressed()
            }

            // The binding is registered before initItems fills the list and before the adapter
            // receives that list.
            bindViewModel()

            viewModel.initItems()
            rviewAdapter.updateDataSource(viewModel.listOfDidScanItems.value)

        }

    }

    private fun didTapItemRview(position: Int, item: ExampleDataModel.Item?) {
        // The view, the view model list and the saved data change only when the adapter reports
        // that the removal succeeded.
        if (rviewAdapter.removeItem(position)) {
            rviewAdapter.removeItemView(position)
            // The adapter's data source is the authority after a removal, and the view model is
            // overwritten from it.
            viewModel.updateListOfDidScanItems(rviewAdapter.getDatasource())
            viewModel.saveModelData()
        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saves the current list whenever the view is torn down, in addition to the save after
        // each removal.
        viewModel.saveModelData()
    }

    private fun bindViewModel() {
        viewModel.listOfDidScanItems.bind { showMessage(it.isEmpty()) }
    }

    @SuppressLint("SetTextI18n")
    private fun showMessage(isListEmpty: Boolean) = when (isListEmpty) {
        true -> {
            view!!.findViewById<TextView>(R.id.messageInfoTx).visible()
            view!!.findViewById<RecyclerView>(R.id.rview).gone()
        }
        else -> {
            view!!.findViewById<TextView>(R.id.messageInfoTx).gone()
            view!!.findViewById<RecyclerView>(R.id.rview).visible()
        }
    }
}
