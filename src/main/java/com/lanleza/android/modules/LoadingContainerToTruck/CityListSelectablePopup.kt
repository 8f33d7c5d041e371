/*
 * Hosts CityListFragment inside a dialog without a title and closes the dialog once a city is
 * picked. baseOnViewCreated registers this popup on RxBus and adds the list as a child fragment.
 * Any CityEventTap posted while the popup is registered dismisses the dialog, and
 * baseOnDestroyView unregisters it.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import android.view.Window

import androidx.fragment.app.Fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.model.event.City
import com.lanleza.android.modules.view.BaseDialogFragmentPopup
import com.lanleza.android.utils.Sout

/**
 * A simple [Fragment] subclass.
 * Use the [CityListSelectablePopup.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class CityListSelectablePopup : BaseDialogFragmentPopup() {

    companion object {
        val TAG = CityListSelectablePopup::class.java.simpleName
        fun newInstance() = CityListSelectablePopup().apply { arguments = Bundle() }
    }

    override fun settingUpDialog() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun baseOnViewCreated() {
        Sout.thisContext(this::class.java)
        // Registration happens before the child is added, so the popup is already listening by the
        // time the list can post. It must stay paired with the unregister in baseOnDestroyView.
        RxBus.get().register(this)
        childFragmentManager.beginTransaction().add(R.id.layout_container, CityListFragment.newInstance(), CityListFragment.TAG).commit()
    }
    override fun baseOnDestroyView() {
        RxBus.get().unregister(this)
    }

    @Subscribe
    fun listenTapEvent(event: City.CityEventTap) {
        dismiss()
    }

    override fun setupDialogWidth(): Int = 0
    override fun setupDialogHeight(): Int = 0


}
