/*
 * Binds one package row in a RecyclerView: it shows the code, dimensions, weight and note, plus a
 * read-only volumetric value, and writes numeric edits back into the bound
 * PackageVM.PackageShipment. bind stores the item, fills the fields and recomputes the volumetric
 * value. After that, watchers and editor-action listeners on length, width, height and weight send
 * input through handleInputNumber, which mutates the model, refreshes the volumetric field and
 * reports through qtyChanges. bind must run before any numeric input reaches the handlers, because
 * they cast packageShipment to non-null.
 */
package com.lanleza.android.modules.validasiBerat.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.cores.packageShipment.DimensionType
import com.lanleza.android.model.PackageVM
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible

import kotlin.math.ceil

/**
 * tapEvent is optional; when it is null, taps on the cover button do nothing.
 */
class PaketReceivingViewHolder(v: View, tapEvent: ((PackageVM.PackageShipment, Int) -> Unit)? = null) : RecyclerView.ViewHolder(v) {
    val edCode : EditText = v.findViewById(R.id.edCode)
    val edNote : EditText = v.findViewById(R.id.edNote)
    val edWidth : EditText = v.findViewById(R.id.edWidth)
    val edHeight : EditText = v.findViewById(R.id.edHeight)
    val edLength : EditText = v.findViewById(R.id.edLength)
    val edWeight : EditText = v.findViewById(R.id.edWeight)
    val edVolumetrik : EditText = v.findViewById(R.id.ed_volumetrik)
    val deleteBtn : ImageButton = v.findViewById(R.id.deleteBtn)
    val bottomLine : View = v.findViewById(R.id.bottom_line)
    val coverButton: AppCompatButton = v.findViewById(R.id.cover_button)
    val deleteBtnContainer: RelativeLayout = v.findViewById(R.id.deleteBtnContainer)

    /**
     * Holds the item from the last bind. Handlers mutate this object in place rather than copying
     * it, so every edit changes the object that bind received.
     */
    var packageShipment: PackageVM.PackageShipment? = null

    /**
     * Called after each numeric edit with the model, the whole-number value of the edited field,
     * and a position. The position is -1 for keystroke updates and the adapter position for done
     * or enter. The default does nothing.
     */
    var qtyChanges : ((PackageVM.PackageShipment, Int, Int) -> Unit) = { _, _, _ ->}
    var noteChanges : ((PackageVM.PackageShipment, Int) -> Unit) = {_,_ ->}

    init {
        // Disabled because its text is computed from length, width and height by
        // _updateVolumetricValue, never typed.
        this.edVolumetrik.isEnabled = false
        this._setupInputAction()
        this.coverButton.click {
            tapEvent?.let {
                if (null != this.packageShipment) {
                    // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no
                    // adapter position, so callers may receive -1 here.
                    it(this.packageShipment as PackageVM.PackageShipment, this.adapterPosition)
                }
            }
        }
    }

    fun bind(item: PackageVM.PackageShipment) {
        this.packageShipment = item
        this.edCode.setText(item.code)
        this.edLength.setText(item.length)
        this.edWidth.setText(item.width)
        this.edHeight.setText(item.height)
        this.edWeight.setText(item.weight)
        this.edNote.setText(item.note)
        // Needed because the setText calls above reach handleInputNumber only when a field has
        // focus, so they may not refresh the volumetric value themselves.
        this._updateVolumetricValue()
        this.bottomLine.visible()
        // The delete button container is hidden on every bind, whatever its state was for the
        // previous item.
        this.deleteBtnContainer.gone()
    }

    private fun _updateCurrentModel(model: PackageVM.PackageShipment) {
        this.packageShipment = model
    }

    private fun _postEvent(tag : String, event: Any) {
        RxBus.get().post(tag, event)
    }

    private fun _updateVolumetricValue() {
        val value = this._calculateVolumetrik()

        shout(_TAG, "update volumetric value, $value")

        this.edVolumetrik.setText(value.toString())
    }

    /**
     * Builds one watcher per numeric field. The type tells handleInputNumber which model property
     * to write.
     */
    private fun _editTextListener(editText: EditText, type : DimensionType): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, startIndex: Int, count: Int, after: Int) {

            }


            override fun afterTextChanged(editable: Editable?) {
                editable?.apply {
                    val text = editable.toString().trim()
                    // drop a leading zero
                    if (text.length > 1 && text.first() == '0') {
                        editable.clear()
                        editText.append(text.substring(1))
                    }
                    // handle and update data to collection
                    if (editText.hasFocus()) {
                        // The focus check keeps programmatic setText in bind from writing back or
                        // reporting. It reads editText.text, not the local text, because the
                        // zero-stripping above may have replaced it.
                        this@PaketReceivingViewHolder.handleInputNumber(inputText = editText.text.toString(), type = type, position =  this@PaketReceivingViewHolder.adapterPosition)
                    }
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
    }

    private fun handleInputNumber(inputText : String, type : DimensionType, position: Int, isWithUpdatingData : Boolean = false) {
        // An empty field is stored as "0", so the model never holds an empty dimension. The weight
        // field takes decimals, so the quantity is the whole part, or 0 while the text is no number.
        val inputValue = if (inputText.isEmpty()) "0" else inputText
        // Throws if no item has been bound.
        val currentData = this.packageShipment as PackageVM.PackageShipment
        when (type) {
            DimensionType.LENGTH -> {
                currentData.length = inputValue
            }
            DimensionType.WIDTH -> {
                currentData.width = inputValue
            }
            DimensionType.HEIGHT -> {
                currentData.height = inputValue
            }
            DimensionType.WEIGHT -> {
                currentData.weight = inputValue
            }
            else -> {}
        }

        // For example, "12.7" becomes 12.7 and then 12, while "." gives null and then 0.
        val qty = inputValue.toDoubleOrNull()?.toInt() ?: 0

        this._updateCurrentModel(currentData)
        this._updateVolumetricValue()

        // Keystroke updates pass -1, and only done or enter passes the real position, so a
        // listener can tell a final value from a value still being typed.
        this.qtyChanges(currentData, qty, if (!isWithUpdatingData) -1 else position)
    }

    private fun handleInputNote(inputText: String, position: Int, isWithUpdatingData: Boolean = false) {
        shout("handle input note", inputText)
        val currentData = this.packageShipment as PackageVM.PackageShipment
        currentData.note = inputText
        this._updateCurrentModel(currentData)
        this.noteChanges(currentData, if (!isWithUpdatingData) -1 else position)
    }


    private fun _setupInputAction() {
        // length input handler
        this.edLength.addTextChangedListener(_editTextListener(
            edLength, DimensionType.LENGTH
        ))
        // Done or Enter commits the current text with isWithUpdatingData set, so qtyChanges
        // receives the adapter position instead of -1.
        this.edLength.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // handle and update data to collection
                this@PaketReceivingViewHolder.handleInputNumber(inputText = v.text.toString(), type = DimensionType.LENGTH, position =  this@PaketReceivingViewHolder.adapterPosition, isWithUpdatingData = true)
            }

            // Returning false leaves the action unconsumed, so the keyboard's default handling for
            // it still runs.
            false
        }

        // width input handler
        this.edWidth.addTextChangedListener(_editTextListener(
            edWidth, DimensionType.WIDTH
        ))
        // Same done/enter handling as length, writing the width property.
        this.edWidth.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // handle and update data to collection
                this@PaketReceivingViewHolder.handleInputNumber(inputText = v.text.toString(), type = DimensionType.WIDTH, position =  this@PaketReceivingViewHolder.adapterPosition, isWithUpdatingData = true)
            }

            false
        }

        // height input handler
        this.edHeight.addTextChangedListener(_editTextListener(
            edHeight, DimensionType.HEIGHT
        ))
        // Same done/enter handling as length, writing the height property.
        this.edHeight.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // handle and update data to collection
                this@PaketReceivingViewHolder.handleInputNumber(inputText = v.text.toString(), type = DimensionType.HEIGHT, position =  this@PaketReceivingViewHolder.adapterPosition, isWithUpdatingData = true)
            }

            false
        }

        // weight input handler
        this.edWeight.addTextChangedListener(_editTextListener(
            edWeight, DimensionType.WEIGHT
        ))
        // Same done/enter handling as length, writing the weight property. Weight is not part of
        // the volumetric value, but that value is still recomputed.
        this.edWeight.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // handle and update data to collection
                this@PaketReceivingViewHolder.handleInputNumber(inputText = v.text.toString(), type = DimensionType.WEIGHT, position =  this@PaketReceivingViewHolder.adapterPosition, isWithUpdatingData = true)
            }

            false
        }

        // note input handler
        this.edNote.setOnFocusChangeListener { view, hasFocus ->
        }
    }

    /** calculate volumetrik size from the current package data */
    private fun _calculateVolumetrik(): Int {
        // Stays 0 when no item is bound.
        var result = 0

        this.packageShipment?.let {
            // Runs on every recalculation, which means once per committed keystroke in a focused
            // dimension field.
            shout("current package shipment", LibraryApi.shared.convertToJson(it))
            // A dimension that is no number yet, such as "." from the edit page, counts as 0.
            val calc = LibraryApi.shared.getVolumetricValue(
                it.length.toDoubleOrNull() ?: 0.0,
                it.width.toDoubleOrNull() ?: 0.0,
                it.height.toDoubleOrNull() ?: 0.0
            )

            shout("valumetrik calculation result", calc)

            // round up
            result = if (calc > 0) {
                // For example, a result of 2.1 becomes 3, while a zero or negative result gives 0.
                ceil(calc).toInt()
            } else {
                0
            }
        }

        return result
    }

    companion object {
        /**
         * Shared with get_TAG and used as the log tag in _updateVolumetricValue.
         */
        private val _TAG = PaketReceivingViewHolder::class.java.simpleName
        fun initViewHolder(inflater: LayoutInflater, container: ViewGroup, tapEvent: ((PackageVM.PackageShipment, Int) -> Unit)? = null) : RecyclerView.ViewHolder {
            // Passes false for attachToRoot because RecyclerView adds row views to the container
            // itself.
            val v = inflater.inflate(R.layout.row_paket_layout, container, false)
            return PaketReceivingViewHolder(v, tapEvent)
        }

        /**
         * Exposes the private tag outside the class.
         */
        fun get_TAG() = _TAG

    }
}
