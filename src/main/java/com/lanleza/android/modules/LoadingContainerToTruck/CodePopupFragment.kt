/*
 * Displays a code both as text and as a barcode image inside a CallTransportResultPopup. init
 * stores the code under the "code" argument, and onViewCreated reads it to fill the text and pass
 * to GenerateBarcodeTask, whose completion sets the bitmap. onStart then waits for the parent's
 * container_view to be laid out and resizes the barcode image to a square matching that
 * container's height.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.utils.Sout

// code_popup_layout
class CodePopupFragment : Fragment() {
    companion object {

        /**
         * Create the fragment through this method: onViewCreated reads the "code" argument with
         * !!, so a fragment without arguments throws.
         */
        fun init(code: String): Fragment {
            val fragment = CodePopupFragment()

            // Supply request code argument.
            val args = Bundle()
            args.putString("code", code)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sout.thisContext(this::class.java)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.code_popup_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = arguments!!.getString("code")
        requireView().findViewById<AppCompatTextView>(R.id.txCode).text = code
        val task = GenerateBarcodeTask()
        task.completion = {
            // A null bitmap from the task, or a view already gone, leaves the image empty.
            it?.let {
                view?.findViewById<ImageView>(R.id.imgBarcode)?.setImageBitmap(it)
            }
        }
        task.execute(code)
    }

    /**
     * The parent fragment must be a CallTransportResultPopup, or the cast throws
     * ClassCastException. A new listener is added on each start and removed after its first layout
     * pass.
     */
    override fun onStart() {
        super.onStart()
        var actualW = 0
        var actualH = 0
        (parentFragment as CallTransportResultPopup).requireView().findViewById<CardView>(R.id.container_view).run {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Below API 16 only the older removeGlobalOnLayoutListener exists; removing
                    // the listener first makes it fire just once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this)
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    }
                    // gets called after layout has been done but before display,
                    // so the measured size of the container is available here
                    actualW = measuredWidth
                    actualH = measuredHeight
                    // Both sides take the container's height, so a 600×240 container gives a
                    // 240×240 image, and FIT_XY stretches the bitmap to fill it.
                    requireView().findViewById<ImageView>(R.id.imgBarcode).layoutParams.width = actualH
                    requireView().findViewById<ImageView>(R.id.imgBarcode).layoutParams.height = actualH
                    requireView().findViewById<ImageView>(R.id.imgBarcode).scaleType = ImageView.ScaleType.FIT_XY
                    // Requests a new layout pass so the changed layout params take effect.
                    view?.requestLayout()
                }
            })
        }
    }

}
