/*
 * Shows a customer signing screen for one shipment, collecting a signer name and a signature image
 * and submitting them through PODCustomerViewModel. The shipment arrives as JSON in the fragment
 * arguments, is parsed in onCreate and handed to the view model; onActivityCreated then binds the
 * view model's outputs to the lambda fields that update the UI. Tapping the preview checks storage
 * permission and opens SigningActivity, while SigningEvent messages received over RxBus feed a
 * path into the view model, which comes back through signFilePath to show the image. The view
 * model is created in onCreate and read by every later lifecycle step, and RxBus registration
 * spans onCreate to onDestroy.
 */
package com.lanleza.android.modules.podCustomer

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.facebook.drawee.view.SimpleDraweeView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.blueprints.PODCustomerProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.PODPackageVM
import com.lanleza.android.model.event.SigningEvent
import com.lanleza.android.modules.view.SigningActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PermissionHelper
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.onTextChanged
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.viewModels.MessageTask
import com.lanleza.android.viewModels.PODCustomerViewModel

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import org.jetbrains.anko.toast

class PODCustomerSigningScreen : Fragment(), PODCustomerProcess {

    /**
     * Null until onCreate runs with an attached activity; the progress lambda uses safe calls, so
     * it does nothing while this is null.
     */
    private var progress : PopupProgress? = null
    private var storageRequestGranted = false
    /**
     * Assigned only in onCreate inside activity?.let; all later callbacks read it, so they would
     * throw if onCreate ran without an activity.
     */
    private lateinit var viewModel : PODCustomerViewModel
    private var podVM = PODPackageVM.instance

    private val subs = CompositeDisposable()

    /**
     * Empty paths are ignored. After 300 ms the path is stored in signingPathValue before
     * attachSignImage runs, because attachSignImage reads that field rather than taking a
     * parameter.
     */
    private val signingPathBinding : (String) -> Unit = { path ->
        if (path.isNotEmpty()) {
            postDelayed(300){
                Sout.log("signing image", path)
                signingPathValue = path
                attachSignImage()
            }
        }
    }

    /**
     * Holds the last non-empty signature path; it stays empty until signingPathBinding receives
     * one.
     */
    var signingPathValue = ""

    /**
     * Only true triggers navigation; false is ignored.
     */
    private val successBinding : (Boolean) -> Unit = {
        if (it) {
            backToMainMenu()
        }
    }

    private val messageToastBinding : (String) -> Unit = { message ->
        if (message.isNotEmpty()) {
            activity?.toast(message)
        }
    }

    private val messageTaskBinding : (MessageTask) -> Unit = { task ->
        if (task.message.isNotEmpty()) {
            activity?.let { showPopupMessage(it, task.title, task.message) }
        }
    }

    /**
     * Always hides first and shows again only for true, so false simply hides the popup.
     */
    private val progressStateBinding : (Boolean) -> Unit = {
        progress?.hideProgress()
        if (it) {
            progress?.showProgress()
        }
    }

    /**
     *  ------------------------------------------------------------------------------------------------
     *
     *  Initialize Screen
     *
     *  ------------------------------------------------------------------------------------------------
     *
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize view model
        activity?.let {
            // Both !! operators throw if the fragment was built without the KEY_SHIPMENT argument,
            // which newInstance supplies.
            val jsonData = arguments!!.getString(KEY_SHIPMENT)!!
            // Throws if convertToObject returns null for JSON it cannot map to ScanShipment.
            val shipmentDataVM = LibraryApi.shared.convertToObject(jsonData, ScanShipmentVM.ScanShipment::class.java)!!
            viewModel = PODCustomerViewModel(it)
            viewModel.attachShipmentData(shipmentDataVM)
            progress = PopupProgress(it)
        }

        // Lets RxBus deliver SigningEvent to listenSigningResult; it is paired with unregister in
        // onDestroy.
        RxBus.get().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pod_screen_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            setupContentPadding()
            // The bindings are attached here, before updateListPaket is called at the end of this
            // block.
            setupViewModel()
            //  assign title to screen / title screen
            it.findViewById<AppCompatTextView>(R.id.txTitleName).text = it.stringGet(R.string.str_pod_customer)
            // The subtitle and payment method section are hidden for this screen, which reuses a
            // shared layout.
            it.findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
            it.findViewById<RelativeLayout>(R.id.payment_method_layout).gone()

            //  set edit text name
            it.findViewById<EditText>(R.id.ed_name).onTextChanged { name ->
                viewModel.updateSignName(name)
            }

            //  assign back button
            it.findViewById<AppCompatImageButton>(R.id.backBtn).click { _ ->
                it.onBackPressed()
            }

            //  assign submit button
            it.findViewById<AppCompatButton>(R.id.submitBtn).click {
                didTapSubmitButton()
            }

            // The same view is both the tap target for signing and the place where attachSignImage
            // shows the captured signature.
            it.findViewById<SimpleDraweeView>(R.id.signPreview).click {
                signPreviewAction()
            }

            viewModel.updateListPaket()
        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(this.javaClass)
        activity?.let {
            // The flag is refreshed on every resume, because the user can change the permission
            // outside the app while the screen is paused.
            storageRequestGranted = PermissionHelper.checkStoragePermission(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subs.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending view model requests are cleared before the bus registration ends, when the
        // fragment itself is destroyed rather than only its view.
        viewModel.clearRequestTasks()
        RxBus.get().unregister(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {
        Sout.log("Activity", "onRequestPermissionsResult")
        activity?.let {
            when (requestCode) {
                // Must match the request code passed in requestStoragePermission.
                Const.STORAGE_REQUEST_CODE -> {
                    // Only the result is recorded; signPreviewAction checks the permission again,
                    // so the user taps the preview once more after granting it.
                    storageRequestGranted = PermissionHelper.verifyPermission(grantResults)
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     *  ------------------------------------------------------------------------------------------------
     *
     *  Events
     *
     *  ------------------------------------------------------------------------------------------------
     *
     */

    private fun didTapSubmitButton() {

        // Nothing is submitted while validation fails.
        val isValidData = viewModel.validateInput()
        if (isValidData) {
            viewModel.submitPodCustomer()
        }
    }

    /**
     *  ------------------------------------------------------------------------------------------------
     *
     *  Listening
     *
     *  ------------------------------------------------------------------------------------------------
     *
     */

    @Subscribe
    fun listenSigningResult(event : SigningEvent) {
        Sout.log("signing result pickup", "signName: ${event.signingName}, path: ${event.signingPathValue}")
        // A null path is passed on as an empty string, which signingPathBinding ignores if it
        // comes back through signFilePath.
        viewModel.updateSigningFilePath(event.signingPathValue ?: "")
    }

    /**
     *  ------------------------------------------------------------------------------------------------
     *
     *  View Model
     *
     *  ------------------------------------------------------------------------------------------------
     *
     */

    private fun backToMainMenu() {
        // Finishes the whole host activity instead of popping only this fragment.
        activity?.let {
            it.finish()
        }
    }

    private fun setupViewModel() {
        with(viewModel) {
            messageToast.bind(messageToastBinding)
            progressState.bind(progressStateBinding)
            messageTask.bind(messageTaskBinding)
            success.bind(successBinding)
            signFilePath.bind(signingPathBinding)
        }
    }

    private fun setupContentPadding() {
        activity?.let { ctx ->
            ctx.findViewById<RelativeLayout>(R.id.top_space).layoutParams.height = ctx.getStatusBarHeight()
            // The bottom spacer matches the navigation bar height, or collapses to 0 when the
            // device has no navigation bar.
            ctx.findViewById<RelativeLayout>(R.id.bottom_space).layoutParams.height = if (ctx.hasNavBar(ctx.resources)) ctx.getNavBarHeight() else 0
        }
    }

    private fun signPreviewAction() {
        activity?.let {
            // The permission is checked on every tap; without it, this requests the permission and
            // does not open the signing screen.
            if (PermissionHelper.checkStoragePermission(it)) {
                activity?.let { ctx -> ctx.startActivity(Intent(ctx, SigningActivity::class.java)) }
            } else {
                requestStoragePermission()
            }
        }
    }

    /**
     *  ------------------------------------------------------------------------------------------------
     *
     *  Permissions
     *
     *  ------------------------------------------------------------------------------------------------
     *
     */

    private fun requestStoragePermission() {
        // Calling the fragment's requestPermissions routes the result to this fragment's
        // onRequestPermissionsResult under STORAGE_REQUEST_CODE.
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            Const.STORAGE_REQUEST_CODE
        )
    }

    /**
     *  ------------------------------------------------------------------------------------------------
     *
     *  Attach data to screen
     *
     *  ------------------------------------------------------------------------------------------------
     *
     */

    internal fun attachSignImage() {
        // Builds a file URI from the stored path, which signingPathBinding has set just before.
        val uri = Uri.fromFile(File(signingPathValue))
        // Requires the fragment's view to still exist when the delayed callback runs, otherwise !!
        // throws.
        view!!.findViewById<SimpleDraweeView>(R.id.signPreview).setImageURI(uri)
    }

    /**
     *  ------------------------------------------------------------------------------------------------
     *
     *  Statics
     *
     *  ------------------------------------------------------------------------------------------------
     *
     */

    companion object {

        val TAG = PODCustomerSigningScreen::class.java.simpleName

        /**
         * The same key is written by newInstance and read in onCreate.
         */
        const val KEY_SHIPMENT = "KEY_SHIPMENT"

        /**
         * onCreate requires the shipment argument, so instances are created through this factory
         * rather than the bare constructor.
         */
        fun newInstance(shipmentDataJson: String) : PODCustomerSigningScreen {

            // Create bundle argument
            val fragment = PODCustomerSigningScreen()
            val args = Bundle()
            args.putString(KEY_SHIPMENT, shipmentDataJson)
            fragment.arguments = args

            return fragment
        }

    }
}
