/*
 * Runs a receiving screen where the user enters a receiver name, picks a payment method, signs,
 * and submits pallet weights. The fragment builds a PotCustomerScreenViewModel and a
 * PotCustomerInteractor over one repository, sends input to the view model, and sends submit to
 * the interactor. The view model pushes UI changes back through the callback properties assigned
 * in bindViewModelData. The signature is captured in SigningActivity and arrives as a SigningEvent
 * over RxBus. onAttach reads the shipment, onCreate builds objects and registers on the bus,
 * onActivityCreated wires the views, and onDestroy resets the view model and unregisters.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.event.SigningEvent
import com.lanleza.android.modules.Payment.PaymentConfirmationActivity
import com.lanleza.android.modules.receiving.data.datasources.ReceivingLocalDataSourcesImpl
import com.lanleza.android.modules.receiving.data.datasources.ReceivingRemoteDataSourcesImpl
import com.lanleza.android.modules.receiving.data.models.PackageShipmentValidated
import com.lanleza.android.modules.receiving.data.repositories.ReceivingRepoitoryImpl
import com.lanleza.android.modules.receiving.domain.usecases.CreateNewInvoice
import com.lanleza.android.modules.receiving.domain.usecases.GetReceivingData
import com.lanleza.android.modules.receiving.domain.usecases.PotCustomerToHub
import com.lanleza.android.modules.receiving.domain.usecases.UpdatePackagesWeight
import com.lanleza.android.modules.receiving.presentation.interactor.PotCustomerInteractor
import com.lanleza.android.modules.receiving.presentation.page_logic.PotCustomerScreenViewModel
import com.lanleza.android.modules.validasiBerat.ValidasiBeratActivity
import com.lanleza.android.modules.view.SigningActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.FileCreator
import com.lanleza.android.utils.PermissionHelper
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.getNavBarHeight

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import kotlinx.android.synthetic.main.pot_screen_layout.view.*

import org.jetbrains.anko.toast

class PotCustomerScreen : Fragment(), ReceivingProcess {
    companion object {
        /**
         * Attaches an empty Bundle so that arguments is non-null even though no values are passed.
         */
        fun newInstance(): PotCustomerScreen {
            val screen = PotCustomerScreen()
            val args = Bundle()
            screen.arguments = args
            return screen
        }

        val TAG = PotCustomerScreen::class.java.simpleName
    }

    /**
     * Filled from the host when it is a ValidasiBeratActivity, and replaced later through
     * updateShipmentData.
     */
    private var _shipment: ScanShipmentVM.ScanShipment? = null
    private lateinit var viewModel: PotCustomerScreenViewModel
    private lateinit var interactor: PotCustomerInteractor
    private var progress : PopupProgress? = null
    /**
     * Refreshed on each resume and on the storage permission result.
     */
    private var storageRequestGranted = false
    private val subs = CompositeDisposable()
    /**
     * Public and set from outside; null and empty are treated alike by
     * isPalletListDidRevalidateEmpty, which decides payment method visibility.
     */
    var palletListDidRevalidate: List<PackageShipmentValidated>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setupContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupObjects needs a non-null activity, which is present because onAttach has already
        // run.
        setupObjects()
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pot_screen_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created here rather than in onCreate because it needs the attached activity.
        progress = PopupProgress(activity!!)
        setupContentPadding()
        view!!.txTitleName.text = activity!!.stringGet(R.string.str_pop)
        view!!.txSubtitleName.gone()
        setupInputNameEvent()
        // Hidden first; handleCorpinNoteVisibility and the noteCorpin callback may show it again
        // later in this method.
        view!!.note_corpin_layout.gone()
        view!!.backBtn.click { activity!!.onBackPressed() }
        view!!.submitBtn.click { didTapSubmitButton() }
        view!!.signPreview.click { signPreviewAction() }
        handlePaymentMethodInput()
        handleCorpinNoteVisibility()
        // Runs last so the view model callbacks only touch views that are already set up.
        bindViewModelData()
    }

    override fun onResume() {
        super.onResume()
        shout("Activity", "---------------------------")
        traceThisContext(ReceivingPackageActivity::class.java)
        shout("Fragment", "---------------------------")
        Sout.thisContext(javaClass)
        shout("---------------------------", "---------------------------")
        Sout.log("paket validated", palletListDidRevalidate)
        activity?.let {
            // Rechecked on every resume, because the permission can change while the screen is
            // paused.
            storageRequestGranted = PermissionHelper.checkStoragePermission(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the current subscriptions but leaves the CompositeDisposable usable if
        // the view is recreated.
        subs.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.resetStates()
        // Unregistering stops RxBus from delivering SigningEvent to a destroyed fragment;
        // registration happened in onCreate, so the two calls are paired.
        RxBus.get().unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Sout.log("Activity","onRequestPermissionsResult" )
        activity?.let {
            // STORAGE_REQUEST_CODE is the request code used by requestStoragePermission; results
            // for other codes leave the flag untouched.
            if (requestCode == Const.STORAGE_REQUEST_CODE){
                storageRequestGranted = PermissionHelper.verifyPermission(grantResults)
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun setupContext(context: Context){
        // Only a ValidasiBeratActivity host supplies a shipment; any other host leaves _shipment
        // unchanged.
        if (context is ValidasiBeratActivity){
            _shipment = context.shipment
        }

        if (context is ReceivingPackageActivity){
            ReceivingPackageActivity.traceContext()
        }
    }

    private fun setupObjects(){
        viewModel = PotCustomerScreenViewModel().apply {
            activity = this@PotCustomerScreen.activity!!
        }
        val remote = ReceivingRemoteDataSourcesImpl()
        val local = ReceivingLocalDataSourcesImpl()
        val repo = ReceivingRepoitoryImpl(remote, local)
        // The !! throws when no user data is stored, so this screen cannot be created without a
        // loaded user.
        val user = UserParsel().loadUserData()!!
        val getReceivingData = GetReceivingData(repo)
        val createNewInvoice = CreateNewInvoice(repo)
        val potCustomerToHub = PotCustomerToHub(repo)
        // All four use cases share the same repo instance, and therefore the same remote and local
        // data sources.
        val updatePackageWeight = UpdatePackagesWeight(repo)

        interactor = PotCustomerInteractor(
                            viewModel,
                            user,
                            getReceivingData,
                            createNewInvoice,
                            potCustomerToHub,
                            updatePackageWeight)
        // Starts loading during onCreate, before any view or callback exists.
        interactor.loadReceivingData()
    }

    private fun bindViewModelData(){
        viewModel.apply {
            // The layout is hidden first and shown only for non-empty text; an empty string
            // therefore leaves the note hidden.
            noteCorpin = {
                view!!.note_corpin_layout.gone()
                if (it.isNotEmpty()){
                    view!!.tx_corpin_note.text = it
                    view!!.note_corpin_layout.visible()
                }
            }
            isLoading = {
                progress?.hideProgress()
                if (it){
                    progress?.showProgress()
                }
            }
            messageToast = {
                if (it.message.isNotEmpty()){
                    activity!!.toast(it.message)
                }
            }
            messageTask = {
                if (it.message.isNotEmpty()){
                    activity!!.showPopupMessage(it.title, it.message)
                }
            }
            isShouldToMainMenu = {
                if (it) {
                    jumpToMainMenu()
                }
            }
            paymentConfirmationData = {
                if (it.isNotEmpty()){
                    showConfirmationPaymentScreen(it)
                }
            }

            bindData()
        }
    }

    private fun setupInputNameEvent(){
        view!!.ed_name.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires on every edit, so the view model always holds the field's current text,
                // including an empty string.
                viewModel.updateReceiverName(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun handleCorpinNoteVisibility(){
        if (viewModel.isAnyCorpinNote()){
            view!!.note_corpin_layout.visible()
        } else {
            view!!.note_corpin_layout.gone()
        }
    }

    private fun handlePaymentMethodInput(){
        view!!.payment_method_input.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is passed as an index into paymentMethodLabels, in the same order
                // as the adapter set below.
                viewModel.updateSelectedPaymentMethod(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Because the listener is attached before the adapter, the Spinner's initial selection
        // after layout reaches the view model as position 0 without a tap.
        view!!.payment_method_input.adapter = ArrayAdapter<String>(
                activity!!,
                android.R.layout.simple_spinner_item,
                viewModel.paymentMethodLabels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // The layout is hidden when the corpin payment method applies or when no revalidated
        // pallets exist. For example, with a non-corpin method and a list of two pallets, it is
        // shown; with the same method and an empty list, it is hidden.
        if (viewModel.isCorpinPaymentMethod()){
            view!!.payment_method_layout.gone()
        } else {
            if (isPalletListDidRevalidateEmpty()){
                view!!.payment_method_layout.gone()
            } else {
                view!!.payment_method_layout.visible()
            }
        }
    }

    private fun jumpToMainMenu(){
        // Finishing the host activity removes this fragment along with it.
        activity?.finish()
    }

    private fun showConfirmationPaymentScreen(json: String){
        activity?.let {
            it.startActivity(Intent(it, PaymentConfirmationActivity::class.java).apply {
                putExtra(PaymentConfirmationActivity.KEY_SHIPMENT, json)
            })

            // The host is finished right after launching, so back from the confirmation screen
            // does not return here.
            it.finish()
        }
    }

    private fun didTapSubmitButton(){
        // This method handles no result itself; the screen only reacts through the view model
        // callbacks.
        interactor.updatePalletsWeight()
    }

    @Subscribe
    fun listenSigningResult(event: SigningEvent) {
        Sout.log("signing result pickup", "signName: ${event.signingName}, path: ${event.signingPathValue}")
        // The previous signature image is deleted before a new one is recorded, so only the latest
        // file is kept.
        if (viewModel.signatureFilePath.isNotEmpty()){
            FileCreator.delImage(viewModel.signatureFilePath)
        }
        // The activity check happens when the event arrives, not when the delayed block runs 300
        // ms later.
        activity?.let {
            postDelayed(300) {
                // A null path leaves the stored path and the preview unchanged.
                event.signingPathValue?.let {
                    shout("signing image", it)
                    viewModel.updateSignatureFilePath(it)
                    attachSignImage()
                }
            }
        }
    }

    fun updateShipmentData(shipment: ScanShipmentVM.ScanShipment){
        _shipment = shipment
    }

    private fun setupContentPadding(){
        activity?.let {
            // Looked up through the activity window; the spacers pad content below the status bar
            // and above the navigation bar.
            it.findViewById<RelativeLayout>(R.id.top_space).layoutParams.height = it.getStatusBarHeight()
            // The bottom spacer has height 0 when the device reports no navigation bar.
            it.findViewById<RelativeLayout>(R.id.bottom_space).layoutParams.height = if (it.hasNavBar(it.resources)){
                it.getNavBarHeight()}
                else {0}
        }
    }

    fun isPalletListDidRevalidateEmpty() : Boolean {
        return palletListDidRevalidate == null || palletListDidRevalidate!!.isEmpty()
    }

    private fun signPreviewAction(){
        activity?.let {
            // Without permission, the request is sent and the user must tap again after granting,
            // because the result handler only updates the flag.
            if (PermissionHelper.checkStoragePermission(it)) {
                activity?.let {
                    it.startActivity(Intent(it, SigningActivity::class.java))
                }
            } else {
                requestStoragePermission()
            }
        }
    }

    private fun requestStoragePermission(){
        // Using Fragment.requestPermissions routes the result to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Const.STORAGE_REQUEST_CODE
        )
    }

    private fun attachSignImage(){
        val path = viewModel.signatureFilePath
        // Builds a file Uri from the path stored by listenSigningResult so the preview can show
        // the saved signature image.
        val uri = Uri.fromFile(File(path))
        this.view!!.signPreview.setImageURI(uri)
    }
}
