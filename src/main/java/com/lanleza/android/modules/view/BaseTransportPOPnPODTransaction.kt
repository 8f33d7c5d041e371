/*
 * Drives a form fragment for a POP or POD transport task, in which a photo, two signatures and the
 * names and phones of the parcel side and the transport side are collected. onCreate registers
 * with RxBus and picks up the hosting activity's delegates, progress popup and user data.
 * onViewCreated then fills the form from truckData and the user, squares the previews and wires
 * the taps. A camera result comes back through onActivityResult, and the photo is compressed off
 * the main thread before it is previewed. Subclasses supply setupViewModel and didTapSubmitButton,
 * read the form through grabPopData, and the fragment deletes its image files in onDestroy.
 */
package com.lanleza.android.modules.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment

import com.facebook.drawee.view.SimpleDraweeView
import com.hwangjr.rxbus.RxBus
import com.brisabex.android.courier.utils.CameraHelper
import com.lanleza.android.R
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.PopProtocol
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.ActivityDecorationProtocol
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.FileCreator
import com.lanleza.android.utils.FileHelper
import com.lanleza.android.utils.ImageBitmapUtils
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PermissionHelper
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.stringGet

import java.io.File

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

abstract class BaseTransportPOPnPODTransaction : Fragment(), CustomToolbar, ProgressView {

    /**
     * Assigned in onViewCreated, so gotoCamera and startImageCompression must not run before the
     * view exists; startImageCompression later reads back the fileUri that this helper holds.
     */
    private lateinit var cameraHelper : CameraHelper
    private var screenNavigation : NavigationProtocol? = null
    private var decoration : ActivityDecorationProtocol? = null
    /**
     * Set only when the hosting activity implements PopProtocol, otherwise it stays null.
     */
    var popDelegate : PopProtocol? = null
    private var progress: PopupProgress? = null

    private var activeUser : UserParsel? = null

    var popInput : PopInput? = null

    companion object {
        val TAG = BaseTransportPOPnPODTransaction::class.java.simpleName
    }

    /**
     * Recomputed on every resume and after a storage permission result.
     */
    private var storageRequestGranted = false

    /** data need more updated **/
    var ufn : ShipmentTransportModel? = null
    var truckData : ScanTruckResponse.ScanTruckData? = null
    /**
     * Path of the captured photo; an empty string means no photo, and a camera result that is not
     * OK resets it to empty.
     */
    internal var photoPath : String = ""
    /**
     * Both signature paths feed grabPopData and are deleted by clearPhotoFiles.
     */
    private var signingParcelPath : String = ""
    private var signingTransportPath : String = ""

    /**
     * These getters use !!, so reading them while ufn, truckData or activeUser is null throws;
     * activeUser is only fetched when onCreate found an activity.
     */
    val updatedUfnData : ShipmentTransportModel get() = ufn!!
    val updatedTruckData : ScanTruckResponse.ScanTruckData get() = truckData!!
    val updatedPhotoPath : String get() = photoPath
    val sharedUserData : UserParsel get() = activeUser!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sout.thisContext(this::class.java)
        // The registration here is paired with the unregister in onDestroy, which keeps the bus
        // subscription to the fragment's lifetime.
        RxBus.get().register(this)
        activity?.let {
            if (it is ActivityDecorationProtocol) decoration = it
            if (it is PopProtocol) popDelegate = it
            // Without an activity the popup is never created, and showProgress and hideProgress
            // then do nothing.
            progress = PopupProgress(it)
            activeUser = LibraryApi.shared.fetchUserData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pop_to_transport , container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            cameraHelper = CameraHelper(it)
            setupToolbar()

            // Takes the first driver only; a null truckData, a null Drivers or an empty list all
            // fall back to Pair("", ""), so for two drivers only Drivers[0] fills the fields.
            val (driver, phone) = truckData?.Drivers?.run {
                if (this.isNotEmpty()) Pair(this[0].fullname, this[0].phone) else Pair("", "")
            } ?: Pair("", "")

            it.findViewById<AppCompatEditText>(R.id.ed_name_transport).setText(driver)
            it.findViewById<AppCompatEditText>(R.id.ed_phone_transport).setText(phone)
            // The parcel side's name defaults to the logged-in user, while its phone starts blank.
            it.findViewById<AppCompatEditText>(R.id.ed_name_parcel).setText(activeUser?.name)
            it.findViewById<AppCompatEditText>(R.id.ed_phone_parcel).setText("")

            // Copies the layout width into the height so that a fixed width gives a square
            // preview; the two signature previews below get the same treatment.
            it.findViewById<SimpleDraweeView>(R.id.photoPreview).layoutParams.height =
                    it.findViewById<SimpleDraweeView>(R.id.photoPreview).layoutParams.width

            it.findViewById<SimpleDraweeView>(R.id.signPreviewParcel).layoutParams.height =
                    it.findViewById<SimpleDraweeView>(R.id.signPreviewParcel).layoutParams.width
            it.findViewById<SimpleDraweeView>(R.id.signPreviewTransport).layoutParams.height =
                    it.findViewById<SimpleDraweeView>(R.id.signPreviewTransport).layoutParams.width

            it.findViewById<SimpleDraweeView>(R.id.photoPreview).click { gotoCamera() }
            // The type string travels to SigningActivity as the "inputName" extra to tell which
            // signature is being drawn.
            it.findViewById<SimpleDraweeView>(R.id.signPreviewParcel).click {
                signPreviewAction("parcel") }
            it.findViewById<SimpleDraweeView>(R.id.signPreviewTransport).click {
                signPreviewAction("transport") }
            it.findViewById<AppCompatButton>(R.id.submitBtn).click { didTapSubmitButton() }
        }
        // Subclass setup runs only after every view is filled and wired, and the padding comes
        // last.
        setupViewModel()
        setupContentPadding()
    }

    override fun onResume() {
        super.onResume()
        activity?.run {
            // The same title string goes to both the nav bar and the submit button, and is chosen
            // by the stored task status.
            val title = if (PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE) R.string.str_pot_to_transport
            else R.string.str_pot_from_transport
            decoration?.navBarTitle(this.stringGet(title))
            decoration?.renameSubmitButtonTitle(this.stringGet(title))
            // Rechecked on resume so that a permission change made while paused is picked up.
            storageRequestGranted = PermissionHelper.checkStoragePermission(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Sout.log("Activity", "onRequestPermissionsResult")
        activity?.let{
            // Request code 11 matches requestStoragePermission. Other codes leave
            // storageRequestGranted as it was.
            if (requestCode == Const.STORAGE_REQUEST_CODE) {
                storageRequestGranted = PermissionHelper.verifyPermission(grantResults)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Sout.log(TAG, "onActivityResult")
        // With an OK result only the camera request code is acted on; any other OK code is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // camera request
                Const.CAMERA_REQUEST_CODE -> startImageCompression()
            }
        } else {
            // Clearing the path stops grabPopData from reporting a photo that was not taken; the
            // file itself is not deleted here.
            photoPath = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        // Deletes the photo and both signature files when the fragment is destroyed.
        clearPhotoFiles()
    }

    override fun setupToolbar() {
        // view!! needs onCreateView to have returned a view, which holds because this is called
        // from onViewCreated.
        view!!.findViewById<AppCompatImageButton>(R.id.backBtn).click { didTapToolbarBackButton() }
    }

    override fun didTapToolbarBackButton() {
        activity?.onBackPressed()
    }

    override fun showProgress() {
        progress?.showProgress()
    }

    override fun hideProgress() {
        progress?.hideProgress()
    }

    /** public method **/
    fun grabPopData() : PopInput {
        // The argument order swaps with the task status. For a POP task the parcel signature, name
        // and phone come before the transport ones, and otherwise transport comes first, e.g.
        // PopInput(photo, signingTransportPath, signingParcelPath, transportName, ...). It has to
        // be called while the view exists.
        return if (PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE)
            PopInput(
                photoPath,
                signingParcelPath,
                signingTransportPath,
                view!!.findViewById<AppCompatEditText>(R.id.ed_name_parcel).text.toString(),
                view!!.findViewById<AppCompatEditText>(R.id.ed_phone_parcel).text.toString(),
                view!!.findViewById<AppCompatEditText>(R.id.ed_name_transport).text.toString(),
                view!!.findViewById<AppCompatEditText>(R.id.ed_phone_transport).text.toString()
            )
        else PopInput(
            photoPath,
            signingTransportPath,
            signingParcelPath,
            view!!.findViewById<AppCompatEditText>(R.id.ed_name_transport).text.toString(),
            view!!.findViewById<AppCompatEditText>(R.id.ed_phone_transport).text.toString(),
            view!!.findViewById<AppCompatEditText>(R.id.ed_name_parcel).text.toString(),
            view!!.findViewById<AppCompatEditText>(R.id.ed_phone_parcel).text.toString()
        )
    }

    /**
     * setupViewModel runs near the end of onViewCreated, and didTapSubmitButton runs on each
     * submit tap.
     */
    abstract fun setupViewModel()
    abstract fun didTapSubmitButton()

    /** -----------------------------------------------------note--------------------------------------------
       This section are dedicated to Padding Configuration
    **/

    private fun setupContentPadding() {
        activity?.let{
            // The top spacer takes the status bar height; the bottom spacer takes the nav bar
            // height, or 0 when the device has no nav bar.
            it.findViewById<RelativeLayout>(R.id.top_space).layoutParams.height = it.getStatusBarHeight()
            it.findViewById<RelativeLayout>(R.id.bottom_space).layoutParams.height =
                if (it.hasNavBar(it.resources)) it.getNavBarHeight() else 0
        }
    }

    private fun clearPhotoFiles(){
        FileHelper.delImage(photoPath)
        FileHelper.delImage(signingParcelPath)
        FileHelper.delImage(signingTransportPath)
    }

    private fun startImageCompression() {
        activity?.run {
            // A null fileUri makes this a no-op, with no progress shown; above API M the real path
            // is resolved through FileCreator, otherwise uri.path is used directly.
            cameraHelper.fileUri?.let { fileUri ->
                val filePath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) FileCreator.getRealPathFromUri(this, fileUri)
                                else fileUri.path!!
                // photoPath is set before compression, so it keeps this path even if compression
                // returns null.
                photoPath = filePath
                showProgress()
                // Compression runs in the background and uiThread switches back to update the
                // views; a null result hides the progress but leaves the preview unchanged.
                doAsync {
                    val compressed = ImageBitmapUtils.compressingImage(photoPath)
                    uiThread {
                        hideProgress()
                        compressed?.let {
                            findViewById<SimpleDraweeView>(R.id.photoPreview).setImageURI(Uri.fromFile(it))
                        }

                    }
                }
            }
        }
    }

    /** -----------------------------------------------------note--------------------------------------------
   This section begin taking capture the poto
     **/

    private fun requestStoragePermission() {
        // Requested through the fragment, so the result arrives in this fragment's
        // onRequestPermissionsResult with STORAGE_REQUEST_CODE.
        requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Const.STORAGE_REQUEST_CODE)
    }

    private fun gotoCamera() {
        activity?.run {
            // Without storage permission the camera is not opened; after granting, the user has to
            // tap again.
            if (PermissionHelper.checkStoragePermission(this)) {
                cameraHelper.setupCameraIntent(
                        {
                            // On a retake the earlier photo file is deleted and the placeholder
                            // restored before the camera opens.
                            if (photoPath.isNotEmpty()) {
                                FileCreator.delImage(photoPath)
                                findViewById<SimpleDraweeView>(R.id.photoPreview)
                                        .setImageResource(R.drawable.image_add_new)
                            }
                            startActivityForResult(it, Const.CAMERA_REQUEST_CODE)
                        },
                        { toast(it) }
                )
            } else requestStoragePermission()
        }
    }

    /** -----------------------------------------------------note--------------------------------------------
   This section are dedicated to sign the document
     **/

    private fun signPreviewAction(type : String = "") {
        activity?.let {
            // Signing is gated by the same storage check, and a missing permission leads to the
            // same permission request.
            if (PermissionHelper.checkStoragePermission(it)){
                activity?.apply {
                    val intent = Intent(this, SigningActivity::class.java)
                    intent.putExtra("inputName", type)
                    startActivity(intent)
                }

            } else requestStoragePermission()
        }
    }

    /**
     * Shows the image file at path in imgView through a file Uri.
     */
    private fun attachSignImage(path : String, imgView : SimpleDraweeView) {
        imgView.setImageURI(Uri.fromFile(File(path)))
    }
}
