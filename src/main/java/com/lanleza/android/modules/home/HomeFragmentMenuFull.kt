/*
 * Shows the home menu. It builds one row per item from generateHomeItemMenus into menu_container
 * and keeps those rows in listHomeMenu, so that each onResume can set the badges on rows 3 and 4
 * from the loading and unloading draft counts in potDraftRepo. A row tap goes through
 * didTapMenuViewButton, which asks HomeActivity about location permission before gotoScreen maps
 * the row index to an activity and sets PrefHelper.pop_pod_task_status. Each resume also runs the
 * app version check unless debug is on. Logout calls authApi, then clears the stored session and
 * restarts at the splash screen. Rx subscriptions from both calls are collected in disposables and
 * cleared when the view is destroyed.
 */
package com.lanleza.android.modules.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.model.HomeItemMenu
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.generateHomeItemMenus
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.ScanDown.ScanDownActivity
import com.lanleza.android.modules.podCustomer.PODCustomerActivity
import com.lanleza.android.modules.receiving.presentation.page.ReceivingPackageActivity
import com.lanleza.android.modules.scanUp.ScanUpPackageActivity
import com.lanleza.android.modules.scanUp.ScanUpWithContainerActivity
import com.lanleza.android.modules.view.RowHomeMenuView
import com.lanleza.android.modules.view.SplashActivity
import com.lanleza.android.repositories.PotTaskRepository
import com.lanleza.android.repositories.PotTaskRepositorySharedPreference
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.getAppVersionCode
import com.lanleza.android.utils.extension.getPackageAppInfo
import com.lanleza.android.utils.extension.gotoPlaystore
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.AppCheckVersion
import com.lanleza.android.utils.networking.AppCheckVersionFetcher
import com.lanleza.android.utils.networking.AuthApi
import com.lanleza.android.utils.networking.AuthApiFetcher

import io.reactivex.disposables.CompositeDisposable

class HomeFragmentMenuFull : Fragment() {

    /**
     * Set in onCreate by casting the host activity, so the fragment only works inside
     * HomeActivity.
     */
    private var homeFragmentDelegate: HomeFragmentDelegate? = null
    private var progress: PopupProgress? = null
    private var data: String = ""
    private var appCheckVersionApi: AppCheckVersion? = null

    private val authApi: AuthApi = AuthApiFetcher()
    /**
     * Holds the version-check and logout subscriptions; onDestroyView clears them so their
     * callbacks do not run against a dead view.
     */
    private val disposables = CompositeDisposable()
    private val potDraftRepo: PotTaskRepository = PotTaskRepositorySharedPreference()

    /**
     * Rows in menu order, so a row's list index matches the index passed to didTapMenuViewButton
     * and gotoScreen.
     */
    private val listHomeMenu: MutableList<RowHomeMenuView> = mutableListOf()

    companion object {

        val TAG = HomeFragmentMenuFull::class.java.simpleName

        // Gives the fragment an empty Bundle as its arguments; nothing is read from it.
        fun newInstance(): Fragment {
            return HomeFragmentMenuFull().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sout.thisContext(javaClass)
        Sout.log(TAG, "onCreate")
        activity?.let { activity ->
            homeFragmentDelegate = activity as HomeActivity
            progress = PopupProgress(activity)
            // Built once per fragment instance, with the user data as it stood when the fragment
            // was created.
            appCheckVersionApi = AppCheckVersionFetcher(LibraryApi.shared.fetchUserData(), ApiRequestHandler.instance)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment_full_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { activity ->
            requireView().findViewById<AppCompatImageButton>(R.id.logout_btn).click {
                // Logout only runs from the positive button of the confirmation dialog.
                activity.showAlertActionMessage(activity.stringGet(R.string.message_logout_prompt), positiveText = activity.stringGet(R.string.str_logout), positiveAction = {
                    this.logoutBtnAction()
                })
            }

            // The rows must be built here, before onResume calls updateMenuBadgeCounter, which
            // reads listHomeMenu by index.
            setupHomeItemMenus()
            setupUserInfo()
            setupVersionInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a required update prompt comes back each time the user returns
        // to this screen.
        if (!PrefHelper.isDebugActivated) {
            checkAppVersion()
        }
        updateMenuBadgeCounter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the container usable, so a recreated view can add new
        // subscriptions to it.
        disposables.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        shout(TAG, "onSaveInstanceState")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        shout(TAG, "onViewStateRestored")
    }

    private fun checkAppVersion() {
        activity?.let { activity ->
            val versionCode = activity.getAppVersionCode()
            shout("App version code", versionCode)
            shout("Package name", activity.packageName)
            // When the version code converts to 0, no request is sent.
            if (versionCode.toInt() != 0) {
                appCheckVersionApi?.checkAppVersion(activity, versionCode.toString(), {
                    shout("error app update check", it.message)
                }, {
                    // Response code 1 shows nothing. Any other code shows the server message, and
                    // confirming it opens the store and finishes the activity.
                    if (it.code != 1) {
                        activity.showPopupMessage(PrefHelper.loadAppName(), it.message, positiveAction = {
                            activity.gotoPlaystore()
                            activity.finish()
                        })
                    }
                })?.let { disposables.add(it) }
            }
        }
    }

    private fun setupUserInfo() {
        val user = UserParsel.instance.loadUserData()
        // With no stored user, the text keeps its layout default.
        if (user != null) {
            requireView().findViewById<AppCompatTextView>(R.id.txUser).apply {
                // For example, name A and username b give the two-line text "Officer A" and "b".
                val info = "Officer ${user.name}\n${user.username}"
                text = info
            }
        }
    }

    private fun setupVersionInfo() {
        activity?.let { activity ->
            val appVersion = "version ${activity.getPackageAppInfo()?.versionName}"
            // Development builds also log the user JSON and add the base URL as a second line.
            val output = if (PrefHelper.isDevelopment) {
                shout("Userdata", UserParsel.instance.previewUserDataJson())
                "version ${activity.getPackageAppInfo()?.versionName}\n${PrefHelper.baseURL}"
            } else {
                appVersion
            }

            requireView().findViewById<AppCompatTextView>(R.id.tx_vcode_app).apply {
                text = output
            }
        }
    }

    private fun setupHomeItemMenus() {
        activity?.let { activity ->
            listHomeMenu.clear()
            generateHomeItemMenus(activity).forEachIndexed { i, homeItemMenu ->
                RowHomeMenuView(activity , requireView().findViewById<LinearLayout>(R.id.menu_container), homeItemMenu).apply {
                    // keep the row so its badge can be updated later
                    listHomeMenu.add(this)
                    // add to the container
                    requireView().findViewById<LinearLayout>(R.id.menu_container).addView(generateView(i, onTap = {
                        didTapMenuViewButton(i)
                    }))
                }
            }
        }
    }

    private fun updateMenuBadgeCounter() {
        // Needs at least five rows, since indexes 3 and 4 are read directly. For example, 2
        // loading drafts show the badge on row 3 with 2, and 0 drafts hide it and set the counter
        // to 0.
        potDraftRepo.getLoadingDrafts().size.let { size ->
            listHomeMenu[3].apply {
                showBadge(size > 0)
                updateCounter(size)
            }
        }
        potDraftRepo.getUnloadingDrafts().size.let { size ->
            listHomeMenu[4].apply {
                showBadge(size > 0)
                updateCounter(size)
            }
        }
    }

    private fun gotoScreen(pos: Int) {
        activity?.let {
            // Rows 3 and 4 open the same activity and differ only by the task status set below.
            // Any other index opens SplashActivity.
            val intent = when (pos) {
                0 -> Intent(it, ReceivingPackageActivity::class.java)
                1 -> Intent(it, ScanUpPackageActivity::class.java)
                2 -> Intent(it, ScanUpWithContainerActivity::class.java)
                3 -> Intent(it, PotTransportActivity::class.java)
                4 -> Intent(it, PotTransportActivity::class.java)
                5 -> Intent(it, ScanDownActivity::class.java)
                6 -> Intent(it, PODCustomerActivity::class.java)
                else -> Intent(it, SplashActivity::class.java)
            }

            if (pos == 1) {
                // Only row 1 gets the task_code extra; row 2 opens its scan-up screen without it.
                intent.putExtra("task_code", Const.SCAN_UP_TASK_CODE)
            }

            // Reset on every launch so a POP_TASK_CODE left by an earlier position 3 tap does not
            // carry over to other screens; only position 3 sets POP_TASK_CODE.
            PrefHelper.pop_pod_task_status = Const.POD_TASK_CODE
            if (pos == 3) {
                PrefHelper.pop_pod_task_status = Const.POP_TASK_CODE
            }
            it.startActivity(intent)
        }
    }

    private fun gotoSplash() {
        activity?.let {
            val intent = SplashActivity.get(it).apply {
                // Clearing the task removes this screen from the back stack, so Back cannot return
                // here after logout.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            it.startActivity(intent)
        }
    }

    private fun setupViewForHomeItemMenu(index: Int, homeItemMenu: HomeItemMenu) {
        activity?.let { activity ->
            // this is the wrapper container for all view
            val wrapperViewGroup = activity.findViewById<LinearLayout>(R.id.menu_container)
            // create the new view
            val view = activity.inflateView(R.layout.home_item_menu_layout, wrapperViewGroup)
            // find the references
            val mainRow = view.findViewById<RelativeLayout>(R.id.main_row)
            val txTitle = view.findViewById<AppCompatTextView>(R.id.txTitle)
            val txBadgeCounter = view.findViewById<AppCompatTextView>(R.id.tx_badge_counter)
            val iconMenu = view.findViewById<AppCompatImageView>(R.id.icon_menu)
            val secondRow = view.findViewById<RelativeLayout>(R.id.second_row)
            val txTitleSpecial1 = view.findViewById<AppCompatTextView>(R.id.txTitleSpecial1)
            val iconMenuSpecial1 = view.findViewById<AppCompatImageView>(R.id.icon_menu_special1)
            val thirdRow = view.findViewById<RelativeLayout>(R.id.third_row)
            val txTitleSpecial2 = view.findViewById<AppCompatTextView>(R.id.txTitleSpecial2)
            val iconMenuSpecial2 = view.findViewById<AppCompatImageView>(R.id.icon_menu_special2)
            // decide which one is should be showing (main_row, second_row, third_row)
            when (index) {
                1 -> {
                    gone(mainRow)
                    gone(secondRow)
                    visible(thirdRow)
                    txTitleSpecial2.text = homeItemMenu.title
                    iconMenuSpecial2.setImageDrawable(homeItemMenu.drawable)
                }
                2 -> {
                    gone(mainRow)
                    visible(secondRow)
                    gone(thirdRow)
                    txTitleSpecial1.text = homeItemMenu.title
                    iconMenuSpecial1.setImageDrawable(homeItemMenu.drawable)
                }
                else -> {
                    visible(mainRow)
                    gone(secondRow)
                    gone(thirdRow)
                    txTitle.text = homeItemMenu.title
                    iconMenu.setImageDrawable(homeItemMenu.drawable)
                }
            }
            // add click listener
            view.click {
                // Taps go through the same permission gate as the rows built by
                // setupHomeItemMenus.
                didTapMenuViewButton(index)
            }
            // assign view to wrapper view
            activity.findViewById<LinearLayout>(R.id.menu_container).addView(view)
        }
    }

    private fun didTapMenuViewButton(selectedIndex: Int) {
        val activity = (activity as HomeActivity)
        // Without location permission no screen opens. The delegate starts the permission check,
        // and the user must tap the row again afterwards.
        if (activity.isLocationHasAllowed()) {
            gotoScreen(selectedIndex)
        } else {
            homeFragmentDelegate?.performLocationPermissionCheck()
        }
    }

    private fun logoutBtnAction() {
        progress?.showProgress()
        // Both the success and error callbacks hide the progress and log out locally, so the local
        // session ends whatever the server replies.
        authApi.logout(activity!!, LibraryApi.shared.fetchUserData(), {
            progress?.hideProgress()
            loggingOutUser()
        }, {
            progress?.hideProgress()
            loggingOutUser()
        }).also {
            disposables.add(it)
        }
    }

    /**
     * The session values and LibraryApi state are cleared before navigating, so they are already
     * empty when the new splash task starts.
     */
    fun loggingOutUser() {
        PrefHelper.userdata = ""
        PrefHelper.deviceId = ""
        LibraryApi.shared.reset()
        gotoSplash()
    }
}
