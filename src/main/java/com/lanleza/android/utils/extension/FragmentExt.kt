package com.lanleza.android.utils.extension

import android.graphics.Point
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanleza.android.R
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.PermissionHelper

/**
 * Puts the first screen of the activity into containerAreaId, with no back stack entry.
 */
fun FragmentActivity.attachInitialFragment(fragment: Fragment, tag: String, @IdRes containerAreaId: Int) {
    supportFragmentManager.beginTransaction()
        .replace(containerAreaId, fragment, tag)
        .commit()
}

@JvmName("attachInitialFragmentOf")
fun attachInitialFragment(activity: FragmentActivity, fragment: Fragment, tag: String, @IdRes containerAreaId: Int) =
    activity.attachInitialFragment(fragment, tag, containerAreaId)

/**
 * Replaces the current screen in the activity's containerId with next; back returns to the
 * current one. The back stack entry is named after tag.
 */
fun gotoNextFragment(current: Fragment, next: Fragment, tag: String, @IdRes containerId: Int) {
    current.requireActivity().supportFragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        .addToBackStack(tag)
        .replace(containerId, next, tag)
        .commit()
}

/**
 * Like gotoNextFragment, but the back stack entry is named after parentTag, the screen left
 * behind.
 */
fun Fragment.gotoNextFragmentWithStacking(nextFragment: Fragment, tag: String, parentTag: String, @IdRes containerId: Int) {
    requireActivity().supportFragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        .addToBackStack(parentTag)
        .replace(containerId, nextFragment, tag)
        .commit()
}

@JvmName("gotoNextFragmentWithStackingOf")
fun gotoNextFragmentWithStacking(current: Fragment, nextFragment: Fragment, tag: String, parentTag: String, @IdRes containerId: Int) =
    current.gotoNextFragmentWithStacking(nextFragment, tag, parentTag, containerId)

/**
 * Same as the back key: pops the screen, or closes the activity on its first screen.
 */
fun Fragment.goingBack() {
    activity?.onBackPressed()
}

@JvmName("goingBackOf")
fun goingBack(fragment: Fragment) = fragment.goingBack()

/**
 * Asks for camera and storage with request code 10; the scanners re-check on that code.
 */
fun Fragment.requestCameraPermission() =
    requestPermissions(PermissionHelper.getCameraAndStoragePermissionManifest(), Const.CAMERA_REQUEST_CODE)

@JvmName("requestCameraPermissionOf")
fun requestCameraPermission(fragment: Fragment) = fragment.requestCameraPermission()

/**
 * Size of the display in pixels.
 */
fun Fragment.getDisplayDimension(): Point {
    val size = Point()
    @Suppress("DEPRECATION")
    requireActivity().windowManager.defaultDisplay.getSize(size)
    return size
}
