/*
 * Checks the camera gate of the shared scanner on the scan-down screen. The permission layout
 * shows until the three requested permissions come back granted, and then the scanner content
 * shows. After recreation, a camera code still lands in the input field before the screen handles
 * it and clears it.
 */
package com.lanleza.android.scan

import android.Manifest
import android.view.View
import android.widget.EditText
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.ScanDown.ScanDownActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The shared scanner: camera permission gate, then codes from the camera reach the screen. */
class ScanFragmentTest : AppTest() {

    @Test
    fun theScannerAsksForTheCameraThenReadsCodesAlsoAfterRecreation() {
        signIn()
        val controller = launch(ScanDownActivity::class.java)
        var act = controller.get()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.camera_permission_layout).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.scanner_content).visibility)

        act.findViewById<View>(R.id.cameraPermBtn).performClick()
        val request = shadowOf(act).lastRequestedPermission
        // The three permissions are asked for in one request, in this order.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        grantCamera()
        // Three zero results mean PERMISSION_GRANTED for each requested permission; grantCamera
        // runs first, so the activity's own check also sees the camera allowed.
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3))
        assertEquals(View.GONE, act.findViewById<View>(R.id.camera_permission_layout).visibility)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.scanner_content).visibility)

        // Turned, the screen is made again with the scanner the system restores.
        act = controller.recreate().get()
        cameraScan(act.supportFragmentManager, "CTR-004")
        val field = act.findViewById<EditText>(R.id.edInputCode)
        // The code reaches the field first; the field is cleared once the code has been handled.
        assertEquals("CTR-004", field.text.toString())
        waitUntil { field.text.isEmpty() }
    }
}
