/*
 * Dialog popup that shows a code passed in through its arguments. init stores the code in a
 * Bundle, and once the view exists the popup sets its title and embeds a CodePopupFragment built
 * from that code. Dismissal is forwarded to an optional delegate.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.lanleza.android.R
import com.lanleza.android.modules.view.BaseDialogFragmentPopup
import com.lanleza.android.utils.Sout

class CallTransportResultPopup : BaseDialogFragmentPopup() {
    var delegate: BarcodePopupDelegate? = null

    companion object {
        val TAG: String = CallTransportResultPopup::class.java.simpleName
        /**
         * Build instances with this factory so the code travels in the fragment arguments, which
         * Android keeps when it recreates the fragment.
         */
        fun init(code: String): CallTransportResultPopup {
            val fragment = CallTransportResultPopup()
            val args = Bundle()
            args.putString("code", code)
            fragment.arguments = args
            return fragment
        }

    }

    override fun settingUpDialog() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
    }
    override fun setupDialogHeight(): Int {
        return wrapContentValue
    }
    override fun setupDialogWidth(): Int {
        return 0
    }

    override fun baseOnViewCreated() {
        Sout.thisContext(javaClass);
        val view: AppCompatTextView = requireView().findViewById(R.id.txPopupTitle)
        view.text = "Info";
        // A missing code becomes an empty string, but the arguments Bundle itself must be set, as
        // init does, or the non-null assertion throws.
        val code: String = arguments!!.getString("code") ?: ""
        childFragmentManager.beginTransaction()
            .add(R.id.layout_container, CodePopupFragment.init(code), CityListFragment.TAG).commit();
    }

    override fun baseOnDestroyView() {

    }

    override fun dismissActionListener() {
        // The delegate is optional, so with none set a dismissal notifies nobody.
        delegate?.onDismissButtonTapped()
    }
}
