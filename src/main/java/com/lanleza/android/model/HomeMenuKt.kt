/*
 * Builds the home screen menus from the activity's string and drawable resources. getHomeList
 * gives seven title-only HomeMenu entries. generateHomeItemMenus gives seven HomeItemMenu entries,
 * and each of these also has an icon, while badgeCounter stays at 0. Both lists follow the same
 * order, from weight validation through scan up, container scan up, loading, unloading and scan
 * down to proof of delivery. The JvmName annotation makes Java callers reach these functions as
 * static methods of HomeMenuKt.
 */
@file:JvmName("HomeMenuKt")

package com.lanleza.android.model

import android.app.Activity

import com.lanleza.android.R
import com.lanleza.android.utils.extension.drawableGet
import com.lanleza.android.utils.extension.stringGet

/**
 * Builds a new list on every call, so a caller may reorder or remove entries without changing what
 * later calls return.
 */
fun getHomeList(activity: Activity) : MutableList<HomeMenu> {
    val list = mutableListOf<HomeMenu>()

    list.add(
        HomeMenu().apply {
            title = activity.stringGet(R.string.str_weight_validation)
        }
    )

    list.add(
        HomeMenu().apply {
            title = activity.stringGet(R.string.str_scan_up)
        }
    )

    list.add(
        HomeMenu().apply {
            title = activity.stringGet(R.string.str_scan_up_as_container)
        }
    )

    list.add(
        HomeMenu().apply {
            title = activity.stringGet(R.string.str_load_container_to_truck)
        }
    )

    list.add(
        HomeMenu().apply {
            title = activity.stringGet(R.string.str_unloading)
        }
    )

    list.add(
        HomeMenu().apply {
            title = activity.stringGet(R.string.str_scan_down)
        }
    )

    list.add(
        HomeMenu().apply {
            title = activity.stringGet(R.string.str_pod_customer)
        }
    )

    return list
}

/**
 * Looks up every icon again through drawableGet on each call, so icons are resolved against the
 * activity passed in, not cached.
 */
fun generateHomeItemMenus(activity: Activity): MutableList<HomeItemMenu> {
    val list = mutableListOf<HomeItemMenu>()

    list.add(
        HomeItemMenu().apply {
            title = activity.stringGet(R.string.str_weight_validation)
            drawable = drawableGet(activity, R.drawable.ic_weight_validation)
        }
    )

    list.add(
        HomeItemMenu().apply {
            title = activity.stringGet(R.string.str_scan_up)
            drawable = drawableGet(activity, R.drawable.ic_scan_up_white)
        }
    )

    list.add(
        HomeItemMenu().apply {
            title = activity.stringGet(R.string.str_scan_up_as_container)
            drawable = drawableGet(activity, R.drawable.ic_scan_up_as_container_white)
        }
    )

    list.add(
        HomeItemMenu().apply {
            // This fourth title comes from str_load_to_truck, while the fourth entry of
            // getHomeList uses str_load_container_to_truck, so the two lists can show different
            // text at that position.
            title = activity.stringGet(R.string.str_load_to_truck)
            drawable = drawableGet(activity, R.drawable.ic_load_to_truck)
        }
    )

    list.add(
        HomeItemMenu().apply {
            title = activity.stringGet(R.string.str_unloading)
            drawable = drawableGet(activity, R.drawable.ic_unloading)
        }
    )

    list.add(
        HomeItemMenu().apply {
            title = activity.stringGet(R.string.str_scan_down)
            drawable = drawableGet(activity, R.drawable.ic_scan_down)

        }
    )

    list.add(
        HomeItemMenu().apply {
            title = activity.stringGet(R.string.str_pod_customer)
            drawable = drawableGet(activity, R.drawable.ic_pod_to_customer)
        }
    )

    return list
}
