/*
 * Turns each code reported by the base scanner into a new entry in the scan list, and keeps an
 * item counter and a last-scan banner in step with that list. The view model is created with the
 * fragment and gets the host activity in onCreate. It loads stored items once the view exists and
 * saves them when the view is destroyed. The overrides tell the base class which fragment and tag
 * to use for the result list and which tag identifies this scanner.
 */
package com.lanleza.android.modules.ScanCamera

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.shout

class ExampleScanItemsForMultipleItemsFragment : BaseScannerForMultipleItemsFragment() {

    companion object {
        val TAG: String = ExampleScanItemsForMultipleItemsFragment::class.java.simpleName
    }

    private val viewModel : ExampleScanItemsViewModel = ExampleScanItemsViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops here when the fragment has no activity, so the activity!! on the next line cannot
        // be null.
        activity?:throw Exception("Invalid Activity")
        viewModel.activity = activity!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleTextString = "Scan Kontainer"
        subtitleTextString = "Load To Truck"

        // Binding comes before initItems so the listener is already registered when the loaded
        // items are assigned.
        bindViewModel()
        viewModel.initItems()
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.saveModelData()
    }

    override fun didSetCode(code: String) {
        shout("did set code", code)
        viewModel.appendNewItem(code = code)
    }

    override fun setupFragmentListResult(): Fragment {
        return ListPakcageFragment()
    }

    override fun setupFragmentListResultTag(): String {
        return ListPakcageFragment.TAG
    }

    override fun setupScanFragmentTag(): String {
        return TAG
    }

    private fun bindViewModel() {
        viewModel.listOfDidScanItems.bind {
            this.requireView().findViewById<AppCompatTextView>(R.id.tx_items_counter).text = viewModel.getFormattedItemCounter()
            // An empty list hides the last-scan banner. Otherwise the banner shows the newest
            // code, which sits at index 0.
            if (it.isEmpty()) { this.requireView().findViewById<LinearLayout>(R.id.tx_last_scan_container).gone() }
            else {
                this.requireView().findViewById<LinearLayout>(R.id.tx_last_scan_container).visible()
                this.requireView().findViewById<AppCompatTextView>(R.id.tx_last_scan).text = viewModel.getLastScanCodeLabel()
            }
        }
    }

}
