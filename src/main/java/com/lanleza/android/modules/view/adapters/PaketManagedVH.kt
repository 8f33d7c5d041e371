/*
 * Binds an editable package-shipment row: code, note, dimensions and weight go into edit fields,
 * and a read-only volumetric field is filled from the dimensions. bind stores the item in
 * packageShipment, which the editor listeners later change in place. setupInputAction has to be
 * called separately; after that, pressing Done in length, width, height or weight writes the text
 * back to the stored shipment and posts a RefreshPackageShipmentData event under the
 * "packageShipment" tag on RxBus. The listeners do not refresh the volumetric field themselves; it
 * is recomputed in bind.
 */
package com.lanleza.android.modules.view.adapters

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.event.Events
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.gone

class PaketManagedVH(val v: View): BaseViewHolder<PackageVM.PackageShipment>(v) {

    /**
     * Set by bind; the listeners force-unwrap it, so bind must have run before the user presses
     * Done.
     */
    var packageShipment: PackageVM.PackageShipment? = null

    val edCode: EditText = v.findViewById(R.id.edCode)
    val edNote: EditText = v.findViewById(R.id.edNote)
    val edWidth: EditText = v.findViewById(R.id.edWidth)
    val edHeight: EditText = v.findViewById(R.id.edHeight)
    val edLength: EditText = v.findViewById(R.id.edLength)
    val edWeight: EditText = v.findViewById(R.id.edWeight)
    val edVolumetrik: EditText = v.findViewById(R.id.ed_volumetrik)

    val deleteBtn: ImageButton = v.findViewById(R.id.deleteBtn)

    val bottomLine: View = v.findViewById(R.id.bottom_line)
    val deleteBtnContainer: RelativeLayout = v.findViewById(R.id.deleteBtnContainer)



    init {
        // The volumetric value is derived from the dimensions, not typed, so the field is
        // read-only.
        edVolumetrik.isEnabled = false
    }

    /**
     * Each bind hides the bottom line and the delete container, so a recycled row never keeps them
     * visible from an earlier use.
     */
    override fun bind(item: PackageVM.PackageShipment) {
        packageShipment = item
        edCode.setText(item.code)
        edLength.setText(item.length)
        edWidth.setText(item.width)
        edHeight.setText(item.height)
        edWeight.setText(item.weight)
        edNote.setText(item.note)

        // Runs after packageShipment is assigned so the calculation sees the new item's
        // dimensions.
        _updateVolumetricValue()
        bottomLine.gone()
        deleteBtnContainer.gone()
    }


    private fun _postEvent(tag: String, event: Any) {
        RxBus.get().post(tag, event)
    }

    private fun _updateVolumetricValue() {
        val vol = _calculateVolumetrik()
        edVolumetrik.setText(vol.toString())
    }

    /**
     * Not called from init or bind; each call replaces the four listeners. Every listener returns
     * false, so the default Done handling still runs after the edit is stored.
     */
    fun setupInputAction() {
        edLength.setOnEditorActionListener(object:TextView.OnEditorActionListener {
            override fun onEditorAction(view:TextView, action:Int, event: KeyEvent?): Boolean {
                if(action == EditorInfo.IME_ACTION_DONE)
                {
                    // store the edited value and notify listeners
                    val shipment = packageShipment!!
                    shipment.length = view.text.toString()
                    _postEvent("packageShipment", Events.ItemEditing.RefreshPackageShipmentData(shipment))
                }
                return false
            }
        })

        edWidth.setOnEditorActionListener(object:TextView.OnEditorActionListener {
            override fun onEditorAction(view:TextView, action:Int, event: KeyEvent?): Boolean {
                if(action == EditorInfo.IME_ACTION_DONE)
                {
                    val shipment = packageShipment!!
                    shipment.width = view.text.toString()
                    _postEvent("packageShipment", Events.ItemEditing.RefreshPackageShipmentData(shipment))
                }
                return false
            }
        })

        edHeight.setOnEditorActionListener(object:TextView.OnEditorActionListener {
            override fun onEditorAction(view:TextView, action:Int, event: KeyEvent?): Boolean {
                if(action == EditorInfo.IME_ACTION_DONE)
                {
                    val shipment = packageShipment!!
                    shipment.height = view.text.toString()
                    _postEvent("packageShipment", Events.ItemEditing.RefreshPackageShipmentData(shipment))
                }
                return false
            }
        })

        edWeight.setOnEditorActionListener(object:TextView.OnEditorActionListener {
            override fun onEditorAction(view:TextView, action:Int, event: KeyEvent?): Boolean {
                if(action == EditorInfo.IME_ACTION_DONE)
                {
                    val shipment = packageShipment!!
                    shipment.weight = view.text.toString()
                    _postEvent("packageShipment", Events.ItemEditing.RefreshPackageShipmentData(shipment))
                }
                return false
            }
        })
    }

    /**
     * Returns 0 when no shipment is bound.
     */
    private fun _calculateVolumetrik(): Int {
        if(packageShipment != null) {
            val shipment = packageShipment!!
            // An empty or non-numeric dimension counts as 0.
            val volume = LibraryApi.shared.getVolumetricValue(shipment.length.toDoubleOrNull() ?: 0.0, shipment.width.toDoubleOrNull() ?: 0.0, shipment.height.toDoubleOrNull() ?: 0.0)
            // Rounds up, so a result of 12.1 gives 13; zero or a negative result gives 0.
            return if(volume<=0) 0 else Math.ceil(volume).toInt()
        }
        return 0
    }
}
