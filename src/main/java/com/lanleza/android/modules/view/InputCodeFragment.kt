/*
 * Holds a text field for a code. A scan-button tap sends the field's current text to the delegate,
 * and didScanCode writes a code received from elsewhere into that same field, so typed and scanned
 * codes leave through one path.
 */
package com.lanleza.android.modules.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.modules.UnloadingContainer.ScanningProtocol
import com.lanleza.android.utils.extension.click
import kotlinx.android.synthetic.main.input_code_layout.view.*

class InputCodeFragment: Fragment(), ScanningProtocol {

    companion object{
        val TAG: String = InputCodeFragment::class.java.simpleName
    }
    // This is null by default. While it is unset, scan-button taps read the text and drop it.
    var delegate: InputCodeProtocol? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.input_code_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.scanBtn.click {
            // The text is read at tap time, so a code placed by didScanCode and then edited is
            // sent as edited.
            val code = this.view!!.edInputCode.text.toString()
            delegate?.didTapScanButton(code)
        }
    }

    override fun didScanCode(code: String) {

        view!!.edInputCode.setText(code)
    }

    // Exposes this fragment only as a ScanningProtocol, for callers that should just push codes
    // into the field.
    fun setupScanProtocol(): ScanningProtocol = this
}
