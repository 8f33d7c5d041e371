/*
 * Shows a shipment's code above a two-tab pager, with package management first and shipment
 * details second. When the user taps next, it sends the package weights held by the shared
 * PackageVM to the weight check call. An empty pallet list in the reply goes straight to
 * ScanWeightValidationScreen. A non-empty list first shows the mismatched package codes in a
 * confirmation dialog, and only its positive action moves on, carrying those pallets. The shipment
 * must come through newInstance's "shipment" argument, and network requests live in a
 * CompositeDisposable that is cleared with the view.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.cores.models.ScanShipmentVM.ScanShipment
import com.lanleza.android.model.PackageVM
import com.lanleza.android.modules.receiving.data.models.PackageShipmentValidated
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.validasiBerat.ShipmentDataScreen
import com.lanleza.android.modules.view.adapters.SwipeAdapter
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getNetworkingError
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody

class WeightValidationFragment : Fragment(), ReceivingProcess {

    companion object {
        val TAG: String = WeightValidationFragment::class.java.simpleName

        /**
         * Stores the shipment as a Parcelable under the "shipment" key that onViewCreated reads
         * back. Without that argument, no text is set and neither button gets a click handler.
         */
        fun newInstance(shipment: ScanShipment): WeightValidationFragment {
            val fragment = WeightValidationFragment()
            val args = Bundle()
            args.putParcelable("shipment", shipment)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Null until onViewCreated builds it, so every use goes through a safe call.
     */
    private var progress: PopupProgress? = null
    private var screenNavigator: NavigationProtocol? = null
    private val subs = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NavigationProtocol) {
            screenNavigator = context
        }
    }

    // Methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_weight_validation, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here, once an activity is attached, so the request callbacks can show and hide it.
        this.progress = PopupProgress(activity!!)
        // All views are looked up on the host activity rather than on this fragment's inflated
        // view.
        arguments?.getParcelable<ScanShipment>("shipment")?.let { shipment ->
            activity?.apply {
                findViewById<AppCompatTextView>(R.id.shipmentCodeTx).text = shipment.code
                // The pager gets its adapter and both pages before setupTablayout binds the tab
                // layout to it, because setupWithViewPager builds its tabs from the pager's
                // adapter.
                setupViewPager(shipment)
                setupTablayout()
                findViewById<AppCompatButton>(R.id.nextBtn).click { didTapNextButton() }
                findViewById<AppCompatImageButton>(R.id.backBtn).click { didTapBackButton() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes pending requests so their callbacks don't touch a destroyed view.
        // Unlike dispose(), it leaves the container usable if the view is created again.
        subs.clear()
    }

    fun didTapNextButton() {
        this.requestUpdateWeightValidation()
    }

    fun didTapBackButton() {
        activity?.onBackPressed()
    }

    // Networks
    private fun requestUpdateWeightValidation() {
        activity?.let { activity ->
            progress?.showProgress(activity.stringGet(R.string.str_processing))
            // The payload comes from the PackageVM singleton, not from the shipment argument, so
            // it reflects whatever packages that shared model holds at the moment of the tap.
            val jsonParts = PackageVM.instance.convertToJsonArrayForUpdateWeight()
            val request = LibraryApi.shared.checkWeight(
                    ctx = activity,
                    packagesJson = jsonParts,
                    failureHandler = { failure ->
                        this.progress?.hideProgress()
                        activity.showPopupMessage(failure.title, failure.message)
                    },
                    completion = { success ->
                        this.progress?.hideProgress()
                        success?.pallets?.let { pallets ->
                            if (pallets.isEmpty()) {
                                // An empty pallet list means no weight mismatch, so navigation
                                // proceeds with the default empty list. A null response or null
                                // pallet list only hides the progress and leaves the user on this
                                // screen.
                                this.gotoScanWeightValidationScreen()
                            } else {
                                handleValidationResult(pallets)
                            }
                        }
                    }
            )
            // Tying the request to subs lets onDestroyView cancel it.
            this.subs.add(request)
        }
    }

    /**
     * Builds a bulleted list of mismatched package codes. With two pallets coded A and B, the text
     * ends with "Paket:" followed by the lines "• A" and "• B".
     */
    private fun handleValidationResult(pallets: List<PackageShipmentValidated>) {
        activity?.let { activity ->
            val message = buildString {
                // The Indonesian text warns that some package weights don't match and that
                // continuing makes the system create a new invoice.
                append("Terdapat paket yang beratnya tidak sesuai. ")
                append("Apabila dilanjutkan maka sistem akan membuat invoice baru.")
                append("\n")
                append("\n Paket:")
                append("\n")
                pallets.forEach { package_ ->
                    append("\u2022 ${package_.code}\n")
                }
            }
            // Only the positive button is wired. Choosing "Batal" closes the dialog and keeps the
            // user here.
            activity.showAlertActionMessage(
                    message = message,
                    title = "Validasi Berat",
                    positiveText = "Lanjutkan",
                    negativeText = "Batal",
                    positiveAction = { this.gotoScanWeightValidationScreen(pallets = pallets) }
            )
        }
    }

    private fun onFailedRequestUpdateWeightValidation(data: ResponseBody?) {
        activity?.let { activity ->
            this.progress?.hideProgress()
            var title = "Failed"
            var message = "Internal Server Error"
            data?.let { data ->
                try {
                    val failure = ApiRequestHandler.instance.parseFailResponse(data.string())
                    failure?.let {
                        title = it.name ?: "-"
                        message = it.message ?: "-"
                    }
                } catch (e: Exception) {
                    Sout.trace(e)
                }
            }
            activity.showPopupMessage(title, message)
        }
    }

    private fun onErrorRequestUpdateWeightValidation(throwable: Throwable) {
        this.progress?.hideProgress()
        activity?.let { activity ->
            activity.showPopupMessage(
                    title = activity.stringGet(R.string.str_failed),
                    message = activity.getNetworkingError(throwable)
            )
        }
    }

    private fun onCompleteRequestUpdateWeightValidation() {
        this.progress?.hideProgress()
        this.gotoScanWeightValidationScreen()
    }

    /**
     * The default empty list is the path taken when every weight matched. The caller's mismatched
     * pallets are handed to the next screen through palletListDidRevalidate before it is shown.
     */
    private fun gotoScanWeightValidationScreen(pallets: List<PackageShipmentValidated> = listOf()) {
        val fragment = ScanWeightValidationScreen.newInstance().apply {
            this.palletListDidRevalidate = pallets
        }
        val tag = ScanWeightValidationScreen.TAG
        val containerID = R.id.fragment_container_layout
        // The next screen is placed in fragment_container_layout, with its own tag and this
        // fragment's TAG passed to the stacking helper.
        this.gotoNextFragmentWithStacking(fragment, tag, WeightValidationFragment.TAG, containerID)
    }

    private fun setupTablayout() {
        activity?.apply {
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            tabLayout.setupWithViewPager(findViewById(R.id.vpScreen))
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) = Unit
                override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
                // Selection and swipes are already synced by setupWithViewPager. This only
                // re-applies the tapped tab's position to the pager when an already selected tab
                // is tapped again.
                override fun onTabReselected(tab: TabLayout.Tab?) = tab?.let {
                    val viewPager = findViewById<ViewPager>(R.id.vpScreen)
                    viewPager.currentItem = tab.position
                } ?: Unit
            })
        }
    }

    private fun setupViewPager(shipment: ScanShipment) {
        activity?.apply {
            val viewPager = findViewById<ViewPager>(R.id.vpScreen)
            viewPager.adapter = SwipeAdapter(childFragmentManager)

            val layoutTab = findViewById<TabLayout>(R.id.tabLayout)
            // Keeps the tab indicator following the pager while the user swipes.
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(layoutTab))
            val adapter = findViewById<ViewPager>(R.id.vpScreen).adapter as SwipeAdapter
            // The order of these addFragment calls fixes the tab order: packages at position 0,
            // details at position 1.
            adapter.addFragment(ManagePackageScreen.newInstance(shipment), stringGet(R.string.str_package))
            adapter.addFragment(ShipmentDataScreen.newInstance(shipment), stringGet(R.string.str_details))
        }
    }

}
