/*
 * Lets the user pick a preset base URL or type one, and saves it to PrefHelper.baseURL. When the
 * view is created, the text field is filled from the stored URL, and a radio button is checked
 * only if the stored value exactly matches its preset string. Choosing a radio button sets
 * urlString, whose observer copies the preset into the field, so saving stores whatever the field
 * holds then. Saving also closes the enclosing dialog when there is one.
 */
package com.lanleza.android.modules.baseUrl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import kotlin.properties.Delegates

class URLConfigFragment : Fragment() {

    /**
     * The observer writes every new value into edUrl, so this must only be assigned after
     * onViewCreated has bound edUrl; an earlier write hits an uninitialized lateinit field and
     * throws.
     */
    var urlString: String by Delegates.observable("") { _, _, newValue -> edUrl.setText(newValue) }
    private lateinit var radioDev: AppCompatRadioButton
    private lateinit var radioLive: AppCompatRadioButton
    private lateinit var saveButton: AppCompatButton
    private lateinit var edUrl: AppCompatEditText

    companion object {
        val TAG: String = URLConfigFragment::class.java.simpleName

        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = URLConfigFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.url_config_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners are set up only while attached to an activity; otherwise the
        // lateinit fields stay unset.
        if (this@URLConfigFragment.activity != null) {
            edUrl = view.findViewById(R.id.ed_url)
            radioDev = view.findViewById(R.id.radio_dev_url)
            radioLive = view.findViewById(R.id.radio_live_url)
            saveButton = view.findViewById(R.id.save_button)

            edUrl.setText(PrefHelper.baseURL)

            //Radio click listeners
            radioDev.click { onRadioButtonClicked(it) }
            radioLive.click { onRadioButtonClicked(it) }

            //Save button click listener
            saveButton.click { didTapSaveButton() }

            //Set Radio buttons checked value as per PrefURL
            radioLive.isChecked = (PrefHelper.baseURL == "https://api.live.example/v1/")
            // The comparison is exact, including scheme and trailing slash, so a stored URL that
            // matches neither preset leaves both buttons unchecked.
            radioDev.isChecked = (PrefHelper.baseURL == "http://api.staging.example/v1/")
        }
    }

    /**
     * Reads the text field rather than the radio choice, so any edit typed after picking a preset
     * is what gets stored; the dismiss call only does something when the parent fragment is a
     * DialogFragment.
     */
    private fun didTapSaveButton() {
        urlString = edUrl.text.toString()

        //Set the URL to the PrefsHelper
        PrefHelper.baseURL = urlString

        //Dismiss the parent dialog
        (parentFragment as? DialogFragment)?.dismiss()
    }

    private fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            // Is the button now checked?
            val checked = view.isChecked

            // Check which radio button was clicked
            when (view.id) {
                // Events where the button ends up unchecked are ignored, so only the newly
                // selected preset changes urlString.
                R.id.radio_dev_url -> if (checked) {
                    urlString = "http://api.staging.example/v1/"
                    shout("BASE URL", urlString)
                }
                R.id.radio_live_url -> if (checked) {
                    urlString = "https://api.live.example/v1/"
                    shout("BASE URL", urlString)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

}
