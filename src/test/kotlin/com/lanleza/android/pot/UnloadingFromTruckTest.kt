/*
 * Runs the unloading task of Home row 4 in PotUnloadingScreen. The steps are: choose UFN-0002 from
 * the UFN list, scan TRUCK-04, scan containers in ScanContainerUnloadingFromTruckActivity, take
 * the photo, sign, and submit. The result is checked against the transport, UFN, truck and
 * containers stored on the server. On submit the container scanner first has the server check the
 * scanned list. Rows the server flags keep the scanner open, and UFN containers left unscanned
 * lead to a note screen. The small tests call the drafts repository, SigningActivity,
 * TransportTransactionViewModel and defineFetchErrorResultMessage directly.
 */
package com.lanleza.android.pot

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.Entity
import com.lanleza.android.model.PotType
import com.lanleza.android.model.event.SigningEvent
import com.lanleza.android.modules.UnloadingContainer.PotUnloadingScreen
import com.lanleza.android.modules.UnloadingContainer.ScanContainerUnloading
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import com.lanleza.android.modules.UnloadingContainer.ScanContainerUnloadingFromTruckActivity
import com.lanleza.android.modules.view.SigningActivity
import com.lanleza.android.repositories.PotTaskRepositorySharedPreference
import com.lanleza.android.viewModels.TransportTransactionViewModel
import com.lanleza.android.utils.networking.FetchError
import com.lanleza.android.utils.networking.defineFetchErrorResultMessage
import okhttp3.ResponseBody
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class UnloadingFromTruckTest : PotTest() {

    private fun screen(pot: FragmentActivity) = pot.fragment(PotUnloadingScreen.TAG) as PotUnloadingScreen

    /** Home row 4 opens a new unloading task, as there are no drafts. */
    private fun newTask(): FragmentActivity {
        val pot = openHomeRow(4) as FragmentActivity
        waitUntil { pot.fragment(PotUnloadingScreen.TAG)?.isResumed == true }
        return pot
    }

    /** UFN-0002 chosen from the unloading list (active = used). */
    private fun chooseUfn(pot: FragmentActivity) {
        // Taps the UFN row, waits until the list has loaded UFN-0002, and picks it with its own
        // row's button.
        screen(pot).tapRow(0)
        val list = nextActivity(pot)
        waitUntil { all(list.window.decorView).any { it.id == R.id.txCode && (it as TextView).text == "UFN-0002" } }
        rowButton(list.window.decorView, R.id.txCode, "UFN-0002", R.id.callButton).performClick()
        waitUntil { list.isFinishing && screen(pot).rowValue(0) == "UFN-0002" }
    }


    @Test
    fun unloadsContainersFromATruckFromHome() {
        val task = newTask()
        // Containers only after a UFN is chosen.
        screen(task).tapRow(2)
        assertEquals("Silakan pilih UFN terlebih dahulu", lastToast())
        // The refusal shows only as a toast; no container scanner activity is started.
        assertNotEquals(ScanContainerUnloadingFromTruckActivity::class.java.name, shadowOf(task).peekNextStartedActivity()?.component?.className)
        chooseUfn(task)
        val screen = screen(task)
        scanTruck(task, screen, "TRUCK-04")
        waitUntil { screen.rowValue(1) == "TRUCK-04" }
        // The driver hands the containers over: the officer signs as receiver, as the request sends it.
        assertEquals("Dedi Kurnia", screen.requireView().findViewById<EditText>(R.id.ed_name_transport).text.toString())
        assertEquals(listOf("Penerima", "Pengirim"), listOf(R.id.sender_label_1, R.id.sender_label_2).map { task.text(it) })
        val scanner = openContainerScanner(task, screen)
        // A container scanned by mistake goes with delete-all, off the list too.
        scanContainers(scanner, ScanContainerUnloading.TAG, "CTR-001")
        // Here the delete-all button is reached directly on the scanner, not through an action
        // button container as in the loading scanner.
        scanner.findViewById<View>(R.id.historyBtn).performClick()
        alert()!!.press()
        assertEquals(0, scanner.findViewById<RecyclerView>(R.id.listview).adapter!!.itemCount)
        scanContainers(scanner, ScanContainerUnloading.TAG, "CTR-004", "CTR-005")
        scanner.findViewById<View>(R.id.submitBtn).performClick()
        // POST hub/container/check answers an empty list: back to the task.
        waitUntil { scanner.isFinishing && screen.badge() == "2" }
        takePhoto(task, screen)
        sign(task, screen, R.id.signPreviewParcel)
        sign(task, screen, R.id.signPreviewTransport)
        waitUntil { previewShown(screen, R.id.signPreviewParcel) && previewShown(screen, R.id.signPreviewTransport) }

        screen.requireView().findViewById<View>(R.id.submitBtn).performClick()
        waitUntil { task.isFinishing }
        // Transport "1" ends as finish, like UFN u2. The truck no longer points to a transport,
        // and both unloaded containers get hubId "1".
        val t = server.store.transport("1")!!
        assertEquals("finish", t.status)
        assertEquals("finish", server.store.ufn("u2")!!.status)
        assertNull(server.store.truck("TRUCK-04")!!.transportId)
        assertEquals(listOf("1", "1"), listOf("c4", "c5").map { server.store.container(it)!!.hubId })
        // Unloading stores the driver first and the other signee second, each as "name (phone)",
        // which is the reverse of the loading order.
        assertEquals(listOf("Dedi Kurnia (081300000005)", "Budi Santoso (081200000001)"), t.signees)
        assertEquals(3, t.photos.size)
        assertEquals("Proses POD TRP-0001 Berhasil", lastToast())
    }

    @Test
    fun containerCheckFlagsRowsAndLeftBehindContainersNeedANote() {
        val task = newTask()
        chooseUfn(task)
        val scanner = openContainerScanner(task, screen(task))
        scanContainers(scanner, ScanContainerUnloading.TAG, "CTR-001", "CTR-004", "CTR-005")
        scanner.findViewById<View>(R.id.submitBtn).performClick()
        // CTR-001 is not a container of the UFN: its row shows the server's status, the scanner stays.
        waitUntil { all(scanner.window.decorView).any { it.id == R.id.container_warning_message_tx && it.visibility == View.VISIBLE } }
        // rowButton climbs from the CTR-001 label to its row and returns that row's warning text
        // view.
        val warning = rowButton(scanner.window.decorView, R.id.container_name_tx, "CTR-001", R.id.container_warning_message_tx) as TextView
        assertEquals("Bukan kontainer UFN UFN-0002", warning.text.toString())
        assertFalse(scanner.isFinishing)

        // Removing CTR-001 and CTR-005 leaves only CTR-004 to submit.
        rowButton(scanner.window.decorView, R.id.container_name_tx, "CTR-001", R.id.remove_btn).performClick()
        rowButton(scanner.window.decorView, R.id.container_name_tx, "CTR-005", R.id.remove_btn).performClick()
        scanner.findViewById<View>(R.id.submitBtn).performClick()
        // Code 182: CTR-005 of the UFN was not scanned.
        waitUntil { alert()?.message()?.contains("CTR-005") == true }
        alert()!!.press()
        // Confirming opens a note activity whose text area is prefilled with one line per missing
        // container code, here "CTR-005\n".
        val note = nextActivity(scanner)
        assertEquals("CTR-005\n", note.findViewById<EditText>(R.id.note_textarea).text.toString())
        note.findViewById<EditText>(R.id.note_textarea).setText("CTR-005 tertinggal di bandara")
        note.findViewById<View>(R.id.submitBtn).performClick()
        alert()!!.press()
        // Once the note is sent and confirmed, both the note and the scanner finish, and the
        // server keeps the typed note on CTR-005.
        waitUntil { note.isFinishing && scanner.isFinishing }
        assertEquals("CTR-005 tertinggal di bandara", server.store.container("CTR-005")!!.note)
        // Back on the task, only CTR-004 is counted.
        waitUntil { screen(task).badge() == "1" }
    }

    @Test
    fun draftsSavedAsAListAreKept() {
        val drafts = PotTaskRepositorySharedPreference()
        // A list saved with saveDrafts is read back by getUnloadingDrafts, here as the single
        // unloading task with id "7".
        drafts.saveDrafts(listOf(Entity.PotTask(id = "7", type = PotType.UNLOADING.type)))
        assertEquals(listOf("7"), drafts.getUnloadingDrafts().map { it.id })
    }

    @Test
    fun signingScreenAsksForANameWithoutOneGiven() {
        // Launched with the "task" extra and no name, the signing screen shows its name input.
        val signing = launch(SigningActivity::class.java, Intent(app, SigningActivity::class.java).putExtra("task", true)).get()
        assertEquals(View.VISIBLE, signing.findViewById<View>(R.id.nameLayout).visibility)
    }

    @Test
    fun signatureWhoseFileCouldNotBeWrittenKeepsTheOneBefore() {
        val model = TransportTransactionViewModel()
        val signed = File(app.cacheDir, "signed.jpg").apply { writeBytes(byteArrayOf(1)) }
        // The first result stores a written file as the parcel signature. A second result with a
        // null path must neither delete that file nor replace it in signingPathFirst.
        model.handleSigningResult(SigningEvent().apply { signingName = "parcel"; signingPathValue = signed.path })
        model.handleSigningResult(SigningEvent().apply { signingName = "parcel"; signingPathValue = null })
        assertTrue(signed.exists())
        assertEquals(signed.path, model.signingPathFirst.value)
    }

    @Test
    fun anEmptyOrHtmlErrorBodyStillGivesAMessage() {
        // Both an empty body and an HTML page must yield the generic "Something went wrong."
        // message.
        for (body in listOf("", "<html><body>502 Bad Gateway</body></html>"))
            assertEquals("Something went wrong.", defineFetchErrorResultMessage(app, FetchError.FailureRequest(ResponseBody.create(null, body))))
    }
}
