package com.lanleza.android.pot

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.POT.BasePotTransportScreen
import org.robolectric.shadows.ShadowDialog

/** Steps shared by the loading and unloading job tests: Home rows 3/4, the task screen and its parts. */
abstract class PotTest : AppTest() {

    fun FragmentActivity.fragment(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Taps a row of the task screen: 0 UFN, 1 truck, 2 containers. */
    fun BasePotTransportScreen.tapRow(index: Int) =
        requireView().findViewById<ViewGroup>(R.id.top_item_container).getChildAt(index).performClick()

    fun BasePotTransportScreen.rowValue(index: Int): String =
        requireView().findViewById<ViewGroup>(R.id.top_item_container).getChildAt(index).findViewById<TextView>(R.id.txValue).text.toString()

    fun BasePotTransportScreen.badge(): String =
        requireView().findViewById<ViewGroup>(R.id.top_item_container).getChildAt(2).findViewById<TextView>(R.id.tx_badge_counter).text.toString()

    /** The view holding [text] in a TextView of id [id], walking up to the row that has [buttonId]. */
    fun rowButton(root: View, id: Int, text: String, buttonId: Int): View {
        val label = all(root).first { it.id == id && (it as TextView).text.toString() == text }
        var row: View = label
        while (row.findViewById<View>(buttonId) == null) row = row.parent as View
        return row.findViewById(buttonId)
    }

    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** Row 2 opens the container scanner of the task. */
    fun openContainerScanner(pot: Activity, screen: BasePotTransportScreen): FragmentActivity {
        screen.tapRow(2)
        return nextActivity(pot) as FragmentActivity
    }

    /** Each code read by the camera scanner of the container screen [tag], until its row shows. */
    fun scanContainers(scanner: FragmentActivity, tag: String, vararg codes: String) {
        codes.forEach { code ->
            cameraScan(scanner.fragment(tag)!!.childFragmentManager, code)
            waitUntil { all(scanner.window.decorView).any { it.id == R.id.container_name_tx && it.isShown && (it as TextView).text == code } }
        }
    }

    /** Row 1 opens the truck scanner; the truck's code is typed there. */
    fun scanTruck(pot: Activity, screen: BasePotTransportScreen, code: String) {
        screen.tapRow(1)
        val truck = nextActivity(pot)
        typeCode(truck, code)
        waitUntil { truck.isFinishing }
    }

    /** Takes the photo; the screen shows it once the camera app has answered. */
    fun takePhoto(pot: Activity, screen: BasePotTransportScreen) {
        takePhoto(pot, screen.requireView().findViewById<View>(R.id.photoPreview))
        waitUntil { screen.getUpdatedPhotoPath().isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    /** Signs on the signature preview [previewId] of the task screen. */
    fun sign(pot: Activity, screen: BasePotTransportScreen, previewId: Int) {
        signOn(pot, screen.requireView().findViewById(previewId))
        // The pad's file is named to the second; a person takes longer than that between two signatures.
        Thread.sleep(1100)
    }

    fun previewShown(screen: BasePotTransportScreen, id: Int) =
        screen.requireView().findViewById<com.facebook.drawee.view.SimpleDraweeView>(id).hasController()

}
