/*
 * Drives the login screen: text typed into the username and password fields is pushed into a
 * UserLoginViewModel, whose observable fields are bound back to the button state, alerts and
 * navigation. On creation it checks the phone-state permission, binds the view model, then wires
 * the widgets. A login is submitted only while isAllowed is true; otherwise the permission dialog
 * is shown, and its action requests the permissions whose result updates isAllowed. A successful
 * login opens HomeActivity and finishes this screen.
 */
package com.lanleza.android.modules.auth

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.core.app.ActivityCompat
import com.hannesdorfmann.mosby3.mvp.MvpActivity
import com.lanleza.android.R
import com.lanleza.android.modules.baseUrl.UrlDialog
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.view.LoginView
import com.lanleza.android.presenter.LoginPresenter
import com.lanleza.android.utils.DeviceIdentity
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.hideSoftKeyboard
import com.lanleza.android.utils.extension.longClick
import com.lanleza.android.utils.extension.onTextChanged
import com.lanleza.android.utils.extension.showAlertMessage
import com.lanleza.android.utils.extension.showAlertSingleActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.verifyPermission
import com.lanleza.android.utils.extension.vibrateDevice
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.AuthApiFetcher
import com.lanleza.android.viewModels.UserLoginViewModel
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : MvpActivity<LoginView, LoginPresenter>(), LoginView {

    companion object {
        /**
         * Builds the explicit intent other screens use to open this activity.
         */
        fun get(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

    // Assigned in onCreate before the permission check, whose completion reads deviceId from it.
    lateinit var deviceInfo : DeviceIdentity

    // Gates didTapLoginButton; set by checkPermissions when the phone-state permission is held,
    // and replaced by every permission result.
    var isAllowed = false
    // Counts logo taps toward the URL dialog; reset to zero when it reaches eight.
    private var tapCount = 0
    private var viewModel: UserLoginViewModel? = UserLoginViewModel(authApi = AuthApiFetcher())

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this, CompositeDisposable(), ApiRequestHandler())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Sout.thisContext(javaClass)
        deviceInfo = DeviceIdentity(this)
        // Must run after deviceInfo is assigned, since its completion reads deviceInfo.deviceId.
        checkingReadPhoneStatePermission()
        setupViewModel()
        setupView()
        if (PrefHelper.isDevelopment){
            setupViewForDevelopment()
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy, so the view model is torn down while the activity still
        // exists.
        viewModel?.deinit()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The requestCode is not checked, so any permission result replaces isAllowed with what
        // verifyPermission reports for the grant results.
        this.isAllowed = verifyPermission(grantResults)
        if (!this.isAllowed) {
            this.showPermissionDialog()
        }
    }

    override fun showMessage(message: String, title:String?) {
        showAlertMessage(
            this,
            title,
            message)
    }

    override fun showProgress() {
        // Inputs and button are locked while a request is running, so the credentials cannot
        // change mid-request.
        edUname.isEnabled = false
        edPassword.isEnabled = false
        loginBtn.isEnabled = false

        // setting text on login button.
        loginBtn.text = this.stringGet(R.string.str_processing)
    }

    // Leaves loginBtn untouched; its enabled state comes back through checkInputValue and the
    // isEmptyInput binding in setupViewModel.
    override fun hideProgress() {
        edUname.isEnabled = true
        edPassword.isEnabled = true
        viewModel?.checkInputValue()

        // setting text on login button.
        loginBtn.text = this.stringGet(R.string.str_log_in)
    }

    override fun successMessageText() {
        loginBtn.text = this.stringGet(R.string.str_success)
    }

    override fun gotoHome() {
        startActivity(HomeActivity.get(this))
        finish()
    }

    private fun showPassword(isShown: Boolean) {
        // The two icons are swapped so only one is visible at a time.
        bt_visible.visibility = if (isShown) View.GONE else View.VISIBLE
        bt_invisible.visibility = if (isShown) View.VISIBLE else View.GONE
        // When isShown is true the password shows as plain text; a null transformation removes
        // the masking.
        edPassword.transformationMethod = if (isShown) null else PasswordTransformationMethod()
    }

    private fun checkingReadPhoneStatePermission() {
        this.checkPermissions{
            // A null deviceId is stored as an empty string.
            PrefHelper.deviceId = deviceInfo.deviceId ?: ""
            shout("deviceId", PrefHelper.deviceId)
        }
    }

    private fun setupView() {
        setSupportActionBar(my_toolbar)
        supportActionBar?.title = this.stringGet(R.string.str_log_in)
        bt_visible.click { showPassword(true)  }
        bt_invisible.click { showPassword(false) }

        edUname.onTextChanged {
            viewModel?.updateUsername(it)
        }

        edPassword.onTextChanged {
            viewModel?.updatePassword(it)
        }

        loginBtn.click {
            didTapLoginButton()
        }

        // eight taps on the logo open the server URL settings
        button_logo.click {
            // Example: the eighth tap makes tapCount 8, passes the check, resets it to 0, vibrates
            // and opens the dialog; the ninth tap starts again at 1.
            this.tapCount += 1
            if (this.tapCount >= 8){
                this.tapCount = 0
                this.vibrateDevice()
                this.showUrlConfigDialog()
            }
        }
    }

    private fun didTapLoginButton(){
        this.hideSoftKeyboard()
        if (isAllowed){
            // deviceId is read again at submit time, since the permission may have been granted
            // after onCreate.
            PrefHelper.deviceId = deviceInfo.deviceId ?: ""
            viewModel?.submitLogin(this)
        } else{
            this.showPermissionDialog()
        }
    }

    private fun showUrlConfigDialog() {
        val fragment = UrlDialog.newInstance()
        // The dialog cannot be dismissed by back press or by touching outside it.
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, UrlDialog.getTAG())
    }

    private fun setupViewForDevelopment() {
        // Only wired when PrefHelper.isDevelopment is true; a long press fills both fields.
        button_logo.longClick {
            edUname.setText("dev_user")
            edPassword.setText("<DEV_PASSWORD>")
        }
    }

    private fun setupViewModel() {
        // binding view && view model
        viewModel?.username?.bind { Sout.log("username binding", it) }
        viewModel?.password?.bind { Sout.log("password binding", "<hidden>") }

        viewModel?.isLoading?.bind {
            // hideProgress always runs first, so a true value briefly re-enables the fields before
            // showProgress disables them again, while a false value only restores the idle state.
            hideProgress()
            if (it) {
                this.showProgress()
            }
        }
        viewModel?.isEmptyInput?.bind {
            // The button's enabled state follows the emitted value as is.
            loginBtn.isEnabled = it
        }
        viewModel?.messageTask?.bind {
            this.showMessage(it.message, it.title)
        }
        viewModel?.loginSuccess?.bind {
            // Only a true value navigates; false emissions are ignored.
            if (it) this.gotoHome()
        }
    }

    private fun showPermissionDialog() {
        // The single action requests the permissions and then dismisses the dialog; the answer
        // arrives later in onRequestPermissionsResult.
        showAlertSingleActionMessage(
            this,
            this.stringGet(R.string.permisson_message),
            "Info",
            { dialog, _ ->
                requestPermission()
                dialog.dismiss()
            }
        )
    }

    private fun requestPermission() {
        val permissions =
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

        // All three permissions are requested in one call, so a single onRequestPermissionsResult
        // covers them.
        ActivityCompat.requestPermissions(this, permissions, 11)
    }

    private fun checkPermissions(completion: () -> Unit) {
        val readPhoneState = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_PHONE_STATE)

        val readStorage = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        val writeStorage = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Only the phone-state result decides: when it is missing the permission dialog is shown
        // and completion does not run; when it is held, isAllowed is set and completion runs.
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog()
        } else {
            this.isAllowed = true
            completion()
        }
    }
}
