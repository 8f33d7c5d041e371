/*
 * A dialog that collects width, height, length, weight and a note for a new package on the
 * shipment whose id it receives through newInstance. Tapping save passes the raw field text to
 * PackageVM.generateNewItem, sends the result as a one-element JSON array through
 * LibraryApi.addNewPackage, and shows progress in place of the save button. On success it posts a
 * NewPackageEvent on RxBus, built from the server's id and code plus the entered values, then
 * closes. Pending requests live in subs, which is cleared when the view is destroyed.
 */
package com.lanleza.android.modules.validasiBerat

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.PackageVM
import com.lanleza.android.modules.view.BaseDialogPopup
import com.lanleza.android.modules.view.ProgressView
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.stringGet
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.toast

class AddNewPaketPopup : BaseDialogPopup(), ProgressView {

    /**
     * These views stay null until baseOnViewCreated assigns them. requestAddNewItem dereferences
     * the edit texts with !!, so it may only run after that, which holds because only the save
     * button triggers it.
     */
    private var closeBtn         : AppCompatImageButton? = null
    private var saveBtn          : AppCompatButton?        = null
    private var edWidth          : EditText?               = null
    private var edHeight         : EditText?               = null
    private var edLength         : EditText?               = null
    private var edWeight         : EditText?               = null
    private var edNote           : EditText?               = null
    private var progressView     : ProgressBar?            = null
    /**
     * Holds the in-flight add-package request so that baseOnDestroyView can dispose it.
     */
    private val subs             = CompositeDisposable()

    companion object {
        val TAG = AddNewPaketPopup::class.java.simpleName
        // The id is stored under the "shipmentId" key, which requestAddNewItem reads back with
        // arguments!!, so the dialog must be created through this factory.
        fun newInstance (shipmentId: String) : AddNewPaketPopup {
            val screen = AddNewPaketPopup()
            val data = Bundle()
            data.putString("shipmentId", shipmentId)
            screen.arguments = data
            return screen
        }
    }

    /**
     * With no title and both cancel paths off, neither back nor an outside tap closes the dialog;
     * only the close button or a successful save calls dismiss.
     */
    override fun settingUpDialog() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun baseOnViewCreated() {
        // If the activity is null, nothing is inflated and every view field stays null.
        activity?.let { ctx ->
            val view = inflateView(
                target    = ctx,
                layout    = R.layout.new_paket_layout,
                container = mainContainer
            )

            edWidth      = view.findViewById(R.id.ed_width)
            edHeight     = view.findViewById(R.id.ed_height)
            edLength     = view.findViewById(R.id.ed_length)
            edWeight     = view.findViewById(R.id.ed_weight)
            edNote       = view.findViewById(R.id.ed_note)
            saveBtn      = view.findViewById(R.id.btn_save)
            closeBtn     = view.findViewById(R.id.btn_close)
            progressView = view.findViewById(R.id.progressBar)

            // Progress starts hidden, so the save button is the only visible action until a
            // request begins.
            progressView?.visibility = View.GONE

            saveBtn?.let {
                click(target = it, actionFn = {
                    requestAddNewItem()
                })
            }

            closeBtn?.let {
                click(target = it, actionFn = {
                    dismiss()
                })
            }

            mainContainer.addView(view)
        }
    }

    override fun setupDialogWidth(): Int = 0
    override fun setupDialogHeight(): Int = wrapContentValue

    override fun baseOnDestroyView() {
        subs.clear()
    }

    /**
     * INVISIBLE keeps the save button's layout space while it cannot be tapped, so a second
     * request cannot start mid-flight; hideProgress restores it.
     */
    override fun showProgress() {
        progressView?.visibility = View.VISIBLE
        saveBtn?.visibility      = View.INVISIBLE
    }

    override fun hideProgress() {
        progressView?.visibility = View.GONE
        saveBtn?.visibility      = View.VISIBLE
    }

    private fun requestAddNewItem () {
        activity?.let { ctx ->

            val model      =  PackageVM.instance
            // The inputs go in as unparsed strings. A null result sends control to the else branch
            // and its toast, and no request is made.
            val newPackage = model.generateNewItem(
                width  = edWidth!!.text.toString(),
                height = edHeight!!.text.toString(),
                length = edLength!!.text.toString(),
                weight = edWeight!!.text.toString(),
                note   = edNote!!.text.toString()
            )

            if (newPackage != null) {

                // Wrapping the single package gives a JSON array body such as [{...}] instead of a
                // bare object.
                val data = ArrayList<PackageVM.NewPackage>()
                data.add(element = newPackage)
                val jsonBody = Gson().toJson(data)

                Sout.log("JSON Package", jsonBody)

                val shipmentId = arguments!!.getString("shipmentId")

                // Both handlers below call hideProgress first, so the save button comes back
                // whether the request succeeds or fails.
                showProgress()

                // On success only the first entry of response.data is read, for its id and code;
                // the remaining event fields come from the locally built newPackage. On failure
                // the error message is shown as a toast and the dialog stays open for a retry.
                val requestTask = LibraryApi.shared.addNewPackage (
                    ctx     = ctx,
                    shipmentId  = shipmentId,
                    packageJson = jsonBody,

                    failureHandler   = { error ->
                        hideProgress()
                        ctx.toast(error.message)

                    },

                    completion   = { response ->
                        hideProgress()
                        val data  = response.data[0]

                        RxBus.get().post(
                            PackageVM.NewPackageEvent(
                                id     = data.id,
                                code   = data.code,
                                note   = newPackage.note,
                                width  = newPackage.width,

                                height = newPackage.height,
                                length = newPackage.length,
                                weight = newPackage.weight
                            )
                        )

                        dismiss()

                    }
                )

                // Adding the task lets baseOnDestroyView's subs.clear() dispose it if the dialog
                // goes away mid-request.
                subs.add(requestTask)

            } else {
                // Shown when generateNewItem returns null.
                ctx.toast(ctx.stringGet(message = R.string.message_fill_empty_dimension))
            }
        }
    }

}
