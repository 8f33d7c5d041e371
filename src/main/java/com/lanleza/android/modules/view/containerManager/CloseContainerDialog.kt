/*
 * A popup that shows one container's code, departure and closed status, and lets the user send a
 * close request for it. newInstance puts the container into the arguments, and baseOnViewCreated
 * reads it back, fills the layout inside mainContainer and wires both buttons. The close button
 * calls makeRequestCloseContainer, which swaps the button for the spinner and runs
 * LibraryApi.shared.closeContainer, keeping the disposable in subs until the view is destroyed.
 * The callback that toasts it.message leads to checkListHubVisibility; the success callback
 * toasts, dismisses and calls checkListContainerScreenVisibility.
 */
package com.lanleza.android.modules.view.containerManager

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.lanleza.android.R
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.modules.view.BaseDialogPopup
import com.lanleza.android.modules.view.ProgressView
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.goingBack
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.toast

class CloseContainerDialog : BaseDialogPopup(), ProgressView {

    private var progressView: ProgressBar?  = null

    private var txCode: AppCompatTextView? = null
    private var txDeparture: AppCompatTextView? = null
    private var txFlagStatus: AppCompatTextView? = null

    private var dismissBtn: AppCompatImageButton? = null
    private var closeContainerBtn: AppCompatButton? = null

    val subs = CompositeDisposable()

    /**
     * Back presses and outside touches are both disabled, so the dismiss button and the request
     * callbacks are the ways the popup closes.
     */
    override fun settingUpDialog() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun setupDialogWidth(): Int {
        return 0
    }

    override fun setupDialogHeight(): Int {
        return wrapContentValue
    }

    /**
     * With no activity attached, nothing is inflated and the popup stays empty.
     */
    override fun baseOnViewCreated() {
        this.activity?.let { act ->

            val v = act.inflateView(R.layout.close_container_layout, mainContainer)

            progressView = v.findViewById(R.id.progressBar) as ProgressBar?
            txCode = v.findViewById(R.id.txCode) as AppCompatTextView?
            txDeparture = v.findViewById(R.id.txDeparture) as AppCompatTextView?
            txFlagStatus = v.findViewById(R.id.txFlagStatus) as AppCompatTextView?

            dismissBtn = v.findViewById(R.id.dismissBtn) as AppCompatImageButton?
            closeContainerBtn = v.findViewById(R.id.closeContainerBtn) as AppCompatButton?

            progressView?.visibility = View.GONE

            // The status text is set here but stays hidden unless the container's flag is "close".
            txFlagStatus?.gone()
            txFlagStatus?.text = "Status: closed"

            // Without a "data" argument, the labels keep their layout defaults and the close
            // button gets no click handler, so only the dismiss button works.
            arguments?.getParcelable<ScanContainerVM.ScanContainerResponse>("data")?.let { containerData ->

                txCode?.text = "Kode ${containerData.code}"

                // ContainerListScreen passes an empty departure, so the departure row is hidden
                // for containers opened from the list.
                if (containerData.departure.isNotEmpty()) {
                    txDeparture?.text = containerData.departure
                    txDeparture?.visible()
                } else {
                    txDeparture?.gone()
                }

                // These two views swap places: with flag "close" only the status shows, and with
                // any other flag, including an empty one, only the button shows.
                closeContainerBtn?.visibility = if (containerData.flag == "close") View.GONE else View.VISIBLE
                txFlagStatus?.visibility = if (containerData.flag == "close") View.VISIBLE else View.GONE

                closeContainerBtn?.click {
                    makeRequestCloseContainer(containerData.code)
                }
            }

            dismissBtn?.click {
                dismiss()
            }

            mainContainer.addView(v)

        }
    }

    override fun baseOnDestroyView() {
        // Disposing pending requests here keeps their callbacks from touching views after the view
        // is gone.
        subs.clear()
    }

    override fun showProgress() {
        // INVISIBLE, unlike GONE, keeps the button's space, so the popup keeps its size while the
        // spinner is shown.
        closeContainerBtn?.visibility = View.INVISIBLE
        progressView?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressView?.visibility = View.INVISIBLE
        closeContainerBtn?.visibility = View.VISIBLE
    }

    fun makeRequestCloseContainer(code: String) {
        this.activity?.let { act ->
            act.isOnline {
                showProgress()
                val disposable = LibraryApi.shared.closeContainer(act, code,
                    {
                        hideProgress()
                        act.toast(it.message)
                        // This call also dismisses the popup.
                        checkListHubVisibility()
                    },

                    {
                        hideProgress()
                        act.toast(act.stringGet(R.string.message_close_container_success))
                        dismiss()
                        checkListContainerScreenVisibility()
                    }
                )
                subs.add(disposable)
            }
        }
    }

    /**
     * Calls goingBack only when the container list is present and visible; otherwise nothing
     * happens.
     */
    fun checkListContainerScreenVisibility() {
        this.activity?.let { act ->
            val listContainer = act.supportFragmentManager.findFragmentByTag(ContainerListScreen.TAG)
            if (listContainer != null) {
                if (listContainer.isVisible) {
                    listContainer.goingBack()
                }
            }
        }
    }

    /**
     * If the hub list fragment exists but is hidden, the same instance is put back into
     * content_layout and the step is added to the back stack; if no such fragment is found,
     * nothing is shown. Either way the popup is dismissed.
     */
    fun checkListHubVisibility() {
        this.activity?.let { act ->
            val listHubScreen = act.supportFragmentManager.findFragmentByTag(HubListScreen.TAG)
            if (listHubScreen != null) {
                if (!listHubScreen.isVisible) {
                    act.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.enter_from_right, R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right)
                        .addToBackStack(HubListScreen.TAG)
                        .replace(R.id.content_layout, listHubScreen, HubListScreen.TAG).commit()
                }
            }
            dismiss()
        }
    }

    companion object {
        val TAG = CloseContainerDialog::class.java.simpleName
        /**
         * The "data" key must match the one read in baseOnViewCreated.
         */
        fun newInstance(data: ScanContainerVM.ScanContainerResponse): CloseContainerDialog {
            val fragment = CloseContainerDialog()
            val args = Bundle().apply {
                putParcelable("data", data)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
