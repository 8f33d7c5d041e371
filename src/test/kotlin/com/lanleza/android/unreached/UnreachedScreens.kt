package com.lanleza.android.unreached

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.view.containerManager.CloseContainerDialog
import com.lanleza.android.modules.view.containerManager.ContainerManagerActivity
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared steps of the tests of the screens no home row reaches. */
abstract class UnreachedTest : AppTest() {
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Launches as [launch] does; the screen is closed after the test, so its bus subscriptions end with it. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        launch(cls, intent).also { opened.add(it) }.get()

    /** The activity [from] started, launched as the system would, closed after the test. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Signs in; the home screen the login opens is not part of these jobs. */
    fun login() {
        signIn()
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    @After
    fun closeScreens() = opened.asReversed().forEach { it.pause().stop().destroy() }
}

internal fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** The close dialog of the container manager, if it is open. */
internal fun closeDialog(act: ContainerManagerActivity) =
    (act.supportFragmentManager.findFragmentByTag(CloseContainerDialog.TAG) as DialogFragment?)?.dialog

internal fun RecyclerView.rows(): Int = adapter?.itemCount ?: 0

/** Lays the list out, then taps the child view with [id] (or the row itself) in row [position]. */
internal fun RecyclerView.tapRow(position: Int, id: Int = View.NO_ID) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
}

/** The hand-over form of the older wizards: names and phones typed, a photo from the camera app, two signatures. */
internal fun UnreachedTest.fillHandOver(act: Activity, first: Pair<String, String>, second: Pair<String, String>) {
    act.findViewById<EditText>(R.id.ed_name_parcel).setText(first.first)
    act.findViewById<EditText>(R.id.ed_phone_parcel).setText(first.second)
    act.findViewById<EditText>(R.id.ed_name_transport).setText(second.first)
    act.findViewById<EditText>(R.id.ed_phone_transport).setText(second.second)

    grantCamera()
    installCameraApp()
    takePhoto(act, act.findViewById(R.id.photoPreview))
    for (preview in listOf(R.id.signPreviewParcel, R.id.signPreviewTransport)) signOn(act, act.findViewById(preview))
    waitUntil { true }
}
