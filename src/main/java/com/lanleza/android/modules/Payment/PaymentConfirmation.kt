/*
 * Asks the operator to confirm that the customer has paid for a shipment passed in as JSON.
 * onCreate gets a PaymentConfirmationViewModel scoped to the activity and builds a progress popup.
 * onViewCreated then parses the argument into the view model, fills in the fixed texts, wires the
 * confirm button and observes the view model's LiveData, in that order. viewModel is lateinit and
 * is set only in onCreate, so updateModel would throw if no activity had been attached there. A
 * "yes" answer in the alert calls confirmPayment. The view model's results then come back through
 * the observers, which show progress, popups and toasts, and finish the activity on success.
 */
package com.lanleza.android.modules.Payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lanleza.android.R
import com.lanleza.android.blueprints.PaymentMethod
import com.lanleza.android.blueprints.SceneTracing
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.viewModels.MessageTask
import com.lanleza.android.viewModels.MessageToast
import com.lanleza.android.viewModels.PaymentConfirmationViewModel
import org.jetbrains.anko.toast

class PaymentConfirmation : Fragment(), PaymentMethod, SceneTracing {

    // Initialization
    private var progress: PopupProgress? = null
    /**
     * Scoped to the activity through ViewModelProvider(it), so it survives configuration changes
     * and is shared with any other fragment of the same activity that requests it.
     */
    private lateinit var viewModel: PaymentConfirmationViewModel

    companion object {
        val TAG: String = PaymentConfirmation::class.java.simpleName
        val KEY_SHIPMENT: String = "SHIPMENT"

        /**
         * The JSON is stored under KEY_SHIPMENT, which updateModel reads back in onViewCreated.
         */
        fun newInstance(shipmentDataJson: String): Fragment {
            shout("paymentConfirmation data", shipmentDataJson)
            val args = Bundle()
            args.putString(KEY_SHIPMENT, shipmentDataJson)
            val fragment = PaymentConfirmation()
            fragment.setArguments(args)
            return fragment
        }
    }

    // Screen LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            progress = PopupProgress(it)
            viewModel = ViewModelProvider(it).get(PaymentConfirmationViewModel::class.java)
            viewModel.activity = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            // Texts and the button listener use view!!, which holds here because onCreateView has
            // already returned the inflated layout.
            updateModel()
            setupMessageText()
            setupViewActionListener()
            setupViewModel()
        }
    }

    private fun updateModel() {
        // The argument must be present and must parse into a PaymentConfirmationModel. Either !!
        // assertion throws otherwise.
        var argument = arguments?.getString(KEY_SHIPMENT)
        val model = LibraryApi.shared.convertToObject(argument!!,
                PaymentConfirmationModel::class.java)
        viewModel.updateModel(model!!)
    }

    override fun onResume() {
        super.onResume()
        traceThisContext()
    }

    // Class conforms SceneTracing
    override fun traceThisContext() {
        Sout.thisContext(this.javaClass)
    }

    // Class conforms PaymentMethod
    override fun confirmPayment() {
        // The result is not returned here. It arrives through the isLoading, messageTask,
        // messageToast and isSuccess observers.
        viewModel.confirmPayment()
    }

    private fun didTapConfirmButton() {
        activity?.let {
            // Only the first button, "Sudah", is given an action. confirmPayment therefore runs
            // solely from that callback.
            it.showAlertActionMessage(
                    "Apakah customer telah melakukan pembayaran?",
                    it.stringGet(R.string.str_attention),
                    "Sudah", "Belum",
                    { confirmPayment() }
            )
        }
    }

    private fun setupViewActionListener() {
        val button = view!!.findViewById<AppCompatButton>(R.id.confirm_button)
        button.click {
            didTapConfirmButton()
        }
    }

    private fun setupMessageText() {
        val title = view!!.findViewById<AppCompatTextView>(R.id.tx_title)
        title.text = activity!!.stringGet(R.string.str_confirm_payment)

        val message = view!!.findViewById<AppCompatTextView>(R.id.tx_message)
        message.text = activity!!.stringGet(R.string.message_payment_confirmation)

        val button = view!!.findViewById<AppCompatButton>(R.id.confirm_button)
        button.text = activity!!.stringGet(R.string.str_confirm_payment)
    }

    private fun setupViewModel() {
        activity?.let {
            // The observers are bound to viewLifecycleOwner, so they stop with the view. A
            // recreated view registers a fresh set instead of stacking duplicates on a dead view.
            viewModel.shipmentCode.observe(viewLifecycleOwner, object : Observer<String> {
                override fun onChanged(shipmentCode: String?) {
                    shout("shipment code observe", shipmentCode)
                    // The lookup goes through the activity's view tree rather than the fragment's
                    // own view.
                    val textView = it.findViewById<AppCompatTextView>(R.id.tx_shipment_code)
                    textView.text = shipmentCode
                }
            })

            viewModel.price.observe(viewLifecycleOwner, object : Observer<Double> {
                override fun onChanged(price: Double?) {
                    shout("price observe", price)
                    val textView = it.findViewById<AppCompatTextView>(R.id.tx_price)
                    // The shown text is viewModel.formattedPrice. The emitted Double only triggers
                    // the refresh and is used solely for logging.
                    textView.text = viewModel.formattedPrice
                }
            })

            viewModel.isLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
                override fun onChanged(loading: Boolean) {
                    // The popup is always hidden first. A false value therefore just dismisses it,
                    // and a true value shows it again after hiding.
                    progress?.hideProgress()
                    if (loading) {
                        progress?.showProgress()
                    }
                }
            })

            viewModel.messageTask.observe(viewLifecycleOwner, object : Observer<MessageTask> {
                override fun onChanged(task: MessageTask) {
                    // An empty message means there is nothing to show, so no popup opens.
                    if (task.message.length > 0) {
                        activity?.let {
                            it.showPopupMessage(task.title, task.message)
                        }
                    }
                }
            })

            viewModel.isSuccess.observe(viewLifecycleOwner, object : Observer<Boolean> {
                override fun onChanged(success: Boolean) {
                    // A false value is ignored. True closes the whole activity rather than popping
                    // the fragment.
                    if (success) jumpToMainMenu()
                }
            })

            viewModel.messageToast.observe(viewLifecycleOwner, object : Observer<MessageToast> {
                override fun onChanged(messageToast: MessageToast) {
                    if (messageToast.message.length > 0) {
                        // The same empty-message rule as for popups applies to toasts.
                        it.toast(messageToast.message)
                    }
                }
            })
        }
    }

    private fun jumpToMainMenu() {
        activity?.let {
            // Finishing the activity is the only way off this screen, because
            // PaymentConfirmationActivity blocks the back button.
            it.finish()
        }
    }

}
