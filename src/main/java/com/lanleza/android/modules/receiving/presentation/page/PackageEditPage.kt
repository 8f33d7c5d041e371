/*
 * Shows a form for editing one package shipment's length, width, height, weight and note, starting
 * from a parcel passed in the fragment arguments. onViewCreated wires the toolbar, the submit
 * button and the input listeners, then binds the view-model callbacks, and only then fills the
 * fields. Each edit of a numeric field goes to viewModel.handleInputNumber with its DimensionType,
 * and note edits go to updateNote. The view model sends back volumetric text through
 * volumetricSize and the save outcome through backToPrevious. On success the fragment posts
 * paketEvent on RxBus and finishes the host activity.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.cores.packageShipment.DimensionType
import com.lanleza.android.model.PackageVM
import com.lanleza.android.modules.receiving.presentation.page_logic.PackageEditPageViewModel
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.hideSoftKeyboard
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.stringGet

class PackageEditPage : Fragment() {
    /**
     * Lateinit, so it must not be touched before onCreate has run.
     */
    private lateinit var viewModel: PackageEditPageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = PackageEditPageViewModel().apply {
            // Throws if the fragment is not attached, but onCreate runs while it is attached.
            activity = this@PackageEditPage.activity!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_package_edit_page_layout, container, false)
    }

    /**
     * Listeners and callbacks are set before attachData, so the setText calls there already fire
     * the watchers and reach the view model.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupActionButtons()
        setupInputAction()

        bindData()

        attachData()

        // The volumetric field is display-only, and only code writes to it.
        requireView().findViewById<EditText>(R.id.ed_volumetrik).isEnabled = false
    }

    private fun bindData() {
        // The view model calls this with ready-made text for the disabled volumetric field.
        viewModel.volumetricSize = {
            requireView().findViewById<EditText>(R.id.ed_volumetrik).setText(it)
        }
        // Nothing happens on false. On true the event goes to RxBus subscribers of the
        // "EditPackageShipment" tag, and the activity closes.
        viewModel.backToPrevious = {
            if (it) {
                RxBus.get().post("EditPackageShipment", viewModel.paketEvent)
                activity!!.finish()
            }
        }
    }

    /**
     * The button goes into the host activity's actionButtonContainer, not into the fragment's own
     * view, and nothing is added when the fragment has no activity.
     */
    private fun setupActionButtons() {
       activity?.let { activity ->
            val itemContainer = activity.findViewById<LinearLayout>(R.id.actionButtonContainer)
            val itemView = inflateView(activity, R.layout.action_history_layout, itemContainer)
            val actionButton = itemView.findViewById<AppCompatImageButton> (R.id.historyBtn)
            actionButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_checklist))
            actionButton.click {
                didTapSubmitButton()
            }
            activity.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(itemView)

        }
    }

    /**
     * Hides the keyboard and starts the save, whose outcome comes back through backToPrevious.
     */
    fun didTapSubmitButton() {
        hideSoftKeyboard(activity!!)
        viewModel.save()
    }

    private fun attachData() {
        // Throws if the fragment was built without newInstance, since both the bundle and the
        // parcel are force-unwrapped.
        val paket = arguments!!.getParcelable<PackageVM.PackageShipment>(key_paket)!!
        // The package is handed to the view model before the setText calls below trigger
        // handleInputNumber.
        viewModel.updatePackage(paket)
        requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).text = paket.code
        requireView().findViewById<EditText>(R.id.edLength).setText(paket.length)
        requireView().findViewById<EditText>(R.id.edWidth).setText(paket.width)
        requireView().findViewById<EditText>(R.id.edHeight).setText(paket.height)
        requireView().findViewById<EditText>(R.id.edWeight).setText(paket.weight)
        requireView().findViewById<EditText>(R.id.edNote).setText(paket.note)
        // Runs after the watchers have pushed every field value, so it reads the volumetric value
        // from the filled-in view model.
        requireView().findViewById<EditText>(R.id.ed_volumetrik).setText(
            viewModel.volumetric.toString()
        )
    }

    private fun setupToolbar() {
        requireView().findViewById<AppCompatTextView>(R.id.txTitleName).text = activity!!.stringGet(R.string.str_package_edit)
        // Cleared here and filled with the package code later by attachData, because setupToolbar
        // runs first.
        requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).text = ""
        requireView().findViewById<AppCompatImageButton>(R.id.backBtn).click {
            activity!!.onBackPressed()
        }
    }

    /**
     * Each numeric field gets the same three listeners: losing focus fills in an empty value, the
     * watcher forwards every change, and Done/Enter clears focus, validates and forwards the text.
     * Returning false keeps the default editor-action handling.
     */
    private fun setupInputAction() {
        requireView().findViewById<EditText>(R.id.edLength).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                // Writing "1" here fires the field's watcher, so the view model receives "1" as
                // well.
                validateInputDimension(requireView().findViewById(R.id.edLength))
            }
        }
        requireView().findViewById<EditText>(R.id.edLength).addTextChangedListener(_editTextListener(requireView().findViewById(R.id.edLength), DimensionType.LENGTH))
        requireView().findViewById<EditText>(R.id.edLength).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                requireView().findViewById<EditText>(R.id.edLength).clearFocus()
                val editText = view as EditText
                validateInputDimension(editText)
                // The watcher has already forwarded the text, and this sends the final value again
                // after an empty field was set to "1".
                viewModel.handleInputNumber(editText.text.toString(), DimensionType.LENGTH)
            }
            false
        }
        requireView().findViewById<EditText>(R.id.edWidth).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                validateInputDimension(requireView().findViewById(R.id.edWidth))
            }
        }
        requireView().findViewById<EditText>(R.id.edWidth).addTextChangedListener(_editTextListener(requireView().findViewById(R.id.edWidth), DimensionType.WIDTH))
        requireView().findViewById<EditText>(R.id.edWidth).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                requireView().findViewById<EditText>(R.id.edWidth).clearFocus()
                val editText = view as EditText
                validateInputDimension(editText)
                viewModel.handleInputNumber(editText.text.toString(), DimensionType.WIDTH)
            }
            false
        }

        requireView().findViewById<EditText>(R.id.edHeight).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                validateInputDimension(requireView().findViewById(R.id.edHeight))
            }
        }
        requireView().findViewById<EditText>(R.id.edHeight).addTextChangedListener(_editTextListener(requireView().findViewById(R.id.edHeight), DimensionType.HEIGHT))
        requireView().findViewById<EditText>(R.id.edHeight).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                requireView().findViewById<EditText>(R.id.edHeight).clearFocus()
                val editText = view as EditText
                validateInputDimension(editText)
                viewModel.handleInputNumber(editText.text.toString(), DimensionType.HEIGHT)
            }
            false
        }

        requireView().findViewById<EditText>(R.id.edWeight).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                validateInputDimension(requireView().findViewById(R.id.edWeight))
            }
        }
        requireView().findViewById<EditText>(R.id.edWeight).addTextChangedListener(_editTextListener(requireView().findViewById(R.id.edWeight), DimensionType.WEIGHT))
        requireView().findViewById<EditText>(R.id.edWeight).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                requireView().findViewById<EditText>(R.id.edWeight).clearFocus()
                val editText = view as EditText
                validateInputDimension(editText)
                viewModel.handleInputNumber(editText.text.toString(), DimensionType.WEIGHT)
            }
            false
        }

        // The note field only clears focus on Done and does no validation.
        requireView().findViewById<EditText>(R.id.edNote).imeOptions = EditorInfo.IME_ACTION_DONE
        requireView().findViewById<EditText>(R.id.edNote).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<EditText>(R.id.edNote).setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<EditText>(R.id.edNote).clearFocus()
            }
            false
        }
        requireView().findViewById<EditText>(R.id.edNote).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // The whole note text is forwarded on every change.
                viewModel.updateNote(s.toString())
            }
        })
    }

    /**
     * Only empty text is replaced, with "1". Any other text, such as "0", is left as it is.
     */
    private fun validateInputDimension(editText: EditText) {
        if (editText.text.toString().isEmpty()) {
            editText.setText("1")
        }
    }

    /**
     * One watcher is built per field, and it is bound to that field and its DimensionType.
     */
    private fun _editTextListener(editText: EditText, type: DimensionType): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            /**
             * For "05", clear() fires this watcher again with "", and append("5") fires it with
             * "5". Each nested call forwards its value, and then this call forwards "5" too. For
             * "007", the nested call on "07" strips the zero again, which leaves "7". A lone "0"
             * is kept.
             */
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    val s = editable.toString().trim()
                    // Drop a leading zero from multi-digit input
                    if (s.length > 1 && s.first() == '0') {
                        editable.clear()
                        editText.append(s.substring(1))
                    }
                    viewModel.handleInputNumber(editText.text.toString(), type)
                }
            }

        }
    }

    companion object {
        /**
         * The same key is used for the fragment argument bundle and the activity intent extra.
         */
        var key_paket = "key_paket_edit"
            private set
        val TAG = PackageEditPage::class.java.simpleName

        /**
         * Supplies the arguments that attachData requires.
         */
        fun newInstance(paket: PackageVM.PackageShipment): Fragment {
            val bundle = Bundle().apply {
                putParcelable(key_paket, paket)
            }
            return PackageEditPage().apply {
                arguments = bundle
            }
        }
    }
}
