/*
 * Shows a text field with a done button that is visible only while the field has focus, and
 * another button that clears the field's focus. The fragment is the field's focus listener, so
 * each focus change runs onFocusChange, which shows or hides the done button. Pressing the other
 * button removes focus and so hides it again.
 */
package com.lanleza.android.modules._test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible

class CobaPage : Fragment(), View.OnFocusChangeListener, View.OnTouchListener {

   private var isInputTextDidTouch: Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.coba_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tombol = requireView().findViewById<Button>(R.id.tombol)
            tombol.click {
                requireView().findViewById<EditText>(R.id.input_text).clearFocus()
            }

        // Hidden at start, since the field has no focus yet.
        requireView().findViewById<AppCompatButton>(R.id.done_button).gone()

        requireView().findViewById<EditText>(R.id.input_text).onFocusChangeListener = this

    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Compares by reference with a fresh lookup of the field, so focus on any other view
            // hides the button.
            if (hasFocus && v == requireView().findViewById<EditText>(R.id.input_text)){
                requireView().findViewById<AppCompatButton>(R.id.done_button).visible()

            } else {
                requireView().findViewById<AppCompatButton>(R.id.done_button).gone()
            }
    }

    /**
     * Returning false leaves the touch unconsumed, so the view's normal handling still runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }

    companion object {
        val TAG = CobaPage::class.java.simpleName
    }

}
