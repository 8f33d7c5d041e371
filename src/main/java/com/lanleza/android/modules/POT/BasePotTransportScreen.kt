/*
 * Builds a shared loading/unloading form screen: it inflates one layout, adds three tappable rows
 * (UFN, truck, container) and fills in the operator's name and phone. It also wires a photo
 * preview and two signature previews. Subclasses supply the submit, save, container-scan and
 * user-data behaviour by overriding the empty open hooks. onCreate must run before the view is set
 * up, because it stores the host activity, camera helper and progress popup that later steps use.
 * The photo goes through gotoCamera, the camera activity, onActivityResult and
 * startImageCompression, and ends in the preview. onDestroy unregisters from RxBus and deletes the
 * photo and signature files.
 */
package com.lanleza.android.modules.POT

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.hwangjr.rxbus.RxBus
import com.brisabex.android.courier.utils.CameraHelper
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.UserParsel
import com.lanleza.android.modules.LoadingContainerToTruck.ListUFNActivity
import com.lanleza.android.modules.LoadingContainerToTruck.LoadingToTruckActivity
import com.lanleza.android.modules.scanTruck.ScanTruckActivity
import com.lanleza.android.modules.view.CustomToolbar
import com.lanleza.android.modules.view.RowItemMenuPot
import com.lanleza.android.modules.view.RowItemMenuPotView
import com.lanleza.android.modules.view.SigningActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.FileCreator
import com.lanleza.android.utils.FileHelper
import com.lanleza.android.utils.ImageBitmapUtils
import com.lanleza.android.utils.PermissionHelper
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.click

import kotlinx.android.synthetic.main.fragment_pot_loading_unloading.*

import org.jetbrains.anko.toast

open class BasePotTransportScreen : Fragment(), CustomToolbar {

    private val TAG = "POTLoadingUnloadingTruck"

    /**
     * Empty means no photo is held. It is set after a successful capture and reset to empty when
     * any activity result is not RESULT_OK.
     */
    private var photoPath: String = ""

    private var signingParcelPath = ""

    private var signingTransportPath = ""

     /**
      * Assigned in setupRowViews from onViewCreated, so reading these rows before the view exists
      * throws UninitializedPropertyAccessException.
      */
     lateinit var ufnView : RowItemMenuPotView

    lateinit var  truckView : RowItemMenuPotView

    lateinit var kontainerView : RowItemMenuPotView

    private lateinit var cameraHelper : CameraHelper

    private var progress : PopupProgress? = null

    private var storageRequestGranted = false

    private lateinit var ctx: Activity

    var containers : List<ContainerItemScan> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is attached by onCreate, so the host activity is stored once here for the
        // intents and helpers that follow.
        ctx = activity!!
        cameraHelper = CameraHelper(ctx)
        progress = PopupProgress(ctx)
        RxBus.get().register(this)

        // Only logs when the host is LoadingToTruckActivity; no other behaviour depends on the
        // host type.
        if (activity!! is LoadingToTruckActivity) {
            shout("parent activity", LoadingToTruckActivity::class.java.simpleName)

        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_pot_loading_unloading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRowViews()
        setupToolbar()
        attachOperatorData()
        saveBtn.text = stringGet(activity!!, R.string.str_save_draft)
        // Copies the declared width into the height so each preview is square. A fixed width of
        // 120px gives 120x120, while MATCH_PARENT (-1) is copied as MATCH_PARENT.
        photoPreview.layoutParams.height = photoPreview.layoutParams.width
        signPreviewParcel.layoutParams.height = signPreviewParcel.layoutParams.width
        signPreviewTransport.layoutParams.height = signPreviewTransport.layoutParams.width
        photoPreview.click { gotoCamera() }
        // The strings "parcel" and "transport" become the "inputName" extra that SigningActivity
        // receives.
        signPreviewParcel.click { signPreviewAction("parcel") }
        signPreviewTransport.click { signPreviewAction("transport") }
        submitBtn.click { didTapSubmitButton() }
        saveBtn.click { didTapSaveButton() }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Sout.log(TAG, "onActivityResult")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Const.CAMERA_REQUEST_CODE -> {
                    startImageCompression()
                }
            }

        } else {
            // A cancelled or failed result with any request code clears the path. Because
            // gotoCamera has already deleted the previous photo, nothing stale stays referenced.
            photoPath = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        // All three paths are deleted even when empty; only the files the fragment recorded are
        // removed.
        clearPhotoFiles()
    }

    override fun didTapToolbarBackButton() {

        activity?.onBackPressed()
    }

    override fun setupToolbar()  {
        backBtn.click { didTapToolbarBackButton() }
    }

    /**
     * Empty hooks for subclasses; the buttons and the container row call them, so the base class
     * does nothing on tap.
     */
    public open fun didTapSubmitButton() {

    }

    public open fun didTapSaveButton() {

    }

    public open fun showContainerScan() {

    }

    public open fun updateUserData(user : UserParsel) {

    }

    fun showProgress() {
        progress?.showProgress()
    }


    fun hideProgress() {
        progress?.hideProgress()
    }

    private fun attachOperatorData()  {
        // With no stored user, the name and phone fields keep their layout defaults and
        // updateUserData is never called.
        val user = UserParsel.instance.loadUserData()
        if (user != null) {
            ed_name_parcel.setText(user.name)
            ed_phone_parcel.setText(if(user.phone.isEmpty())"" else user.phone)
            updateUserData(user)
        }
    }

    fun getUpdatedPhotoPath() : String {
        return photoPath
    }

    private fun clearPhotoFiles() {
        FileHelper.delImage(photoPath)
        FileHelper.delImage(signingParcelPath)
        FileHelper.delImage(signingTransportPath)
    }

    private fun startImageCompression() {
        activity?.let { activity ->
            cameraHelper.fileUri?.let {

               // On API 24 and above (greater than M) the camera Uri is resolved to a filesystem
               // path through FileCreator. On M and below the Uri's own path is used.
               photoPath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) FileCreator.getRealPathFromUri(activity, it) else it.path
                showProgress()
                // Both callbacks hide the progress popup first. An error shows an alert, and
                // success shows the compressed file in the preview.
                ImageBitmapUtils.compressImageWithCompletion(photoPath, { errorMessage ->
                    hideProgress()
                    activity.showAlertActionMessage(errorMessage)
                }) {
                    hideProgress()
                    shout("add photo", it.absolutePath)
                    shout("add photo", it.path)
                    activity.photoPreview.setImageURI(Uri.fromFile(it))
                }
            }
        }

    }

    private fun requestStoragePermission() {
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Const.STORAGE_REQUEST_CODE)
    }

    private fun gotoCamera() {

        activity?.let { activity ->
            if (PermissionHelper.checkStoragePermission(activity)) {
                // Before a new capture, any previous photo file is deleted and the preview is
                // reset to the add-image placeholder, so at most one captured photo exists. A
                // setup failure only shows a toast.
                cameraHelper.setupCameraIntent(completion =  { cameraIntent ->
                    if (photoPath.isNotEmpty()) {
                        FileCreator.delImage(photoPath)
                        activity.photoPreview.setImageResource(R.drawable.image_add_new)
                    }
                    activity.startActivityForResult(cameraIntent, Const.CAMERA_REQUEST_CODE)

                }, fail =  { message ->
                    activity.toast(message)
                })
            } else {
                // Without storage permission nothing launches; the request is made and the user
                // must tap again.
                requestStoragePermission()
            }

        }

    }

    /**
     * Signing needs the same storage permission as the camera. The activity is started without a
     * result, so the signature paths are not set here.
     */
    private fun signPreviewAction(type: String = "") {
        activity?.let { activity ->
            if (PermissionHelper.checkStoragePermission(activity)) {
                this@BasePotTransportScreen.activity?.let {
                    val intent = Intent(it, SigningActivity::class.java)
                    intent.putExtra("inputName", type)
                    it.startActivity(intent)
                }
            } else {
                requestStoragePermission()
            }
        }
    }


    /**
     * The rows are added in the order 0 UFN, 1 truck, 2 container. Each tap callback launches its
     * screen, and only the container row shows a badge.
     */
    private fun setupRowViews() {

        // 1. UFN number
        val ufnItem = RowItemMenuPot("UFN", "Pilih UFN")
        ufnView = RowItemMenuPotView(ctx, top_item_container, ufnItem)

        // 2. Truk number
        val truckItem = RowItemMenuPot("Truk", "Pilih Truk")
        truckView = RowItemMenuPotView(ctx, top_item_container, truckItem)


        // 3. Kontainer
        val kontainerItem = RowItemMenuPot("Kontainer", "Jumlah")
        kontainerView = RowItemMenuPotView(ctx, top_item_container, kontainerItem)

        top_item_container.addView(ufnView.generateView(0) {
            showUFNList()
        })

        top_item_container.addView(truckView.generateView(1) {
            shout("Show Scan truck", it)
            showTruckScan()
        })

        top_item_container.addView(kontainerView.generateView(2) {
            shout("Show Kontainer Screen", it)
            // Delegates to the open hook, so a subclass decides what the container row opens.
            showContainerScan()
        })
        kontainerView.showBadge(true)
    }

    /**
     * Truck scanning and the UFN list are plain startActivity calls, so no selection comes back
     * through this fragment's onActivityResult.
     */
    private fun showTruckScan() {
        val intent = Intent(ctx, ScanTruckActivity::class.java)
        ctx.startActivity(intent)
    }

    private fun showUFNList() {
        val intent = Intent(ctx, ListUFNActivity::class.java)
        ctx.startActivity(intent)
    }



}
