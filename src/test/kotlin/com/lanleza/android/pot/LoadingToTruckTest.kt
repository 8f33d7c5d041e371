/*
 * Runs the loading task of Home row 3 against the test server. A PotLoadToTruckScreen fragment has
 * three rows that open the UFN list, the truck scanner and the container scanner as separate
 * activities; each finishes and writes its result back into its row. Drafts are saved with the
 * save button, listed by ListDraftLoadingTaskFragment in the same activity, and read back through
 * PotTaskRepositorySharedPreference. Other tests open ListUFNActivity alone to check its day
 * groups and its unused and used lists. One test fills CreateTransportForm by hand to check which
 * parts it requires and how PrefHelper.pop_pod_task_status changes the request.
 */
package com.lanleza.android.pot

import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.ListUFNActivity
import com.lanleza.android.modules.LoadingContainerToTruck.PotLoadToTruckScreen
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.ScanContainerCallTransportScreen
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model.CreateTransportForm
import com.lanleza.android.modules.POT.PotDrafts.ListDraftLoadingTaskFragment
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.view.SigningActivity
import com.lanleza.android.repositories.PotTaskRepositorySharedPreference
import com.lanleza.android.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class LoadingToTruckTest : PotTest() {

    private fun screen(pot: FragmentActivity) = pot.fragment(PotLoadToTruckScreen.TAG) as PotLoadToTruckScreen

    /** Home row 3 with no drafts: the drafts list opens a new task at once. */
    private fun newTask(): FragmentActivity {
        val pot = openHomeRow(3) as FragmentActivity
        // Waiting for isResumed, rather than just presence, makes sure the drafts list has already
        // handed over to the task screen.
        waitUntil { pot.fragment(PotLoadToTruckScreen.TAG)?.isResumed == true }
        return pot
    }

    /** Row 0 opens the loading UFN list; the row of [code] is chosen. */
    private fun chooseUfn(pot: FragmentActivity, code: String) {
        screen(pot).tapRow(0)
        val list = nextActivity(pot)
        // The list loads from the server, so the test waits for a row carrying the code before
        // looking for that row's button.
        waitUntil { all(list.window.decorView).any { it.id == R.id.txCode && (it as TextView).text == code } }
        rowButton(list.window.decorView, R.id.txCode, code, R.id.callButton).performClick()
        // Counts as done only once the list activity finishes and row 0 of the task shows the
        // chosen code.
        waitUntil { list.isFinishing && screen(pot).rowValue(0) == code }
    }

    private fun saveContainers(scanner: FragmentActivity) {
        scanner.findViewById<View>(R.id.submitBtn).performClick()
        waitUntil { scanner.isFinishing }
    }

    /**
     * Describes each draft row as "code truck containers". From each next button it walks up the
     * parents to the view holding txCode; for example, UFN-0001 on TRUCK-03 with one container
     * gives "UFN-0001 TRUCK-03 1".
     */
    private fun draftRows(pot: FragmentActivity): List<String> =
        all(pot.findViewById(R.id.rview)).filter { it.id == R.id.next_button }.map { button ->
            var row = button
            while (row.findViewById<View>(R.id.txCode) == null) row = row.parent as View
            listOf(R.id.txCode, R.id.tx_truck_value, R.id.txContainerValue).joinToString(" ") { row.findViewById<TextView>(it).text }
        }

    @Test
    fun loadsContainersOntoATruckFromHome() {
        // PKG-1004 of SHP-0002 is in CTR-002, its PKG-1005 is not.
        server.store.shipment("SHP-0002")!!.packages[0].containerId = "c2"
        val pot = newTask()
        var screen = screen(pot)
        chooseUfn(pot, "UFN-0001")
        scanTruck(pot, screen, "TRUCK-01")
        waitUntil { screen.rowValue(1) == "TRUCK-01" }
        val scanner = openContainerScanner(pot, screen)
        scanContainers(scanner, ScanContainerCallTransportScreen.TAG, "CTR-001", "CTR-002")
        saveContainers(scanner)
        waitUntil { screen.badge() == "2" }
        // Kept as a draft and opened again from the drafts list.
        screen.requireView().findViewById<View>(R.id.saveBtn).performClick()
        // Saving switches the activity to the drafts list; the wait covers both the fragment swap
        // and the list being filled from storage.
        waitUntil { pot.fragment(ListDraftLoadingTaskFragment.TAG)?.isResumed == true && draftRows(pot).isNotEmpty() }
        all(pot.findViewById(R.id.rview)).first { it.id == R.id.next_button }.performClick()
        waitUntil { pot.fragment(PotLoadToTruckScreen.TAG)?.isResumed == true }
        screen = screen(pot)
        assertEquals(listOf("UFN-0001", "TRUCK-01", "2"), listOf(screen.rowValue(0), screen.rowValue(1), screen.badge()))
        assertEquals("Agus Salim", screen.requireView().findViewById<EditText>(R.id.ed_name_transport).text.toString())
        takePhoto(pot, screen)
        sign(pot, screen, R.id.signPreviewParcel)
        sign(pot, screen, R.id.signPreviewTransport)
        // The signature previews load asynchronously, so the test waits until both have a
        // controller; the photo preview is already set once takePhoto returns.
        waitUntil { previewShown(screen, R.id.signPreviewParcel) && previewShown(screen, R.id.signPreviewTransport) }
        assertTrue(previewShown(screen, R.id.photoPreview))

        screen.requireView().findViewById<View>(R.id.submitBtn).performClick()
        // Packages of the loaded shipments are left behind: code 177 lists them and asks first.
        waitUntil { alert()?.message()?.contains("SHP-0001") == true }
        assertEquals("Masih ada paket yang tertinggal:\n∙Kode shipment SHP-0001, berjumlah 1 paket\n" +
            "∙Kode shipment SHP-0002, berjumlah 1 paket\n", alert()!!.message())
        // Nothing is stored while the alert waits for an answer: no transport exists yet for UFN
        // u1.
        assertTrue(server.store.transports.none { it.ufnId == "u1" })
        // Answering the alert sends the task anyway, and the activity then finishes.
        alert()!!.press()
        waitUntil { pot.isFinishing }

        val t = server.store.transports.single { it.ufnId == "u1" }
        // Container ids are stored as c2 then c1, the reverse of the scanning order CTR-001,
        // CTR-002.
        assertEquals(listOf("c2", "c1"), t.containerIds)
        assertEquals("TRUCK-01", server.store.trucks.single { it.transportId == t.id }.code)
        // Loading stores signee 1 before the truck's driver, and writes each signee as "name
        // (phone)".
        assertEquals(listOf("Budi Santoso (081200000001)", "Agus Salim (081300000001)"), t.signees)
        assertEquals(3, t.photos.size)
        assertEquals("Proses POP ${t.code} Berhasil", lastToast())
        // A successful submit also removes the draft the task was opened from.
        assertTrue(PotTaskRepositorySharedPreference().getLoadingDrafts().isEmpty())
    }

    @Test
    fun incompleteTaskIsNotSentAndThePhotoNeedsACameraApp() {
        val pot = newTask()
        val screen = screen(pot)
        screen.requireView().findViewById<View>(R.id.submitBtn).performClick()
        // With no UFN, truck or containers set, submit is refused with a dialog, and save stays
        // disabled because it needs both a UFN and a truck.
        waitUntil { alert()?.message() == "Data belum lengkap" }
        alert()!!.press()
        assertFalse(screen.requireView().findViewById<View>(R.id.saveBtn).isEnabled)

        // Once no activity answers the camera intent, tapping the photo preview starts nothing and
        // shows the "Error" toast instead.
        shadowOf(app.packageManager).removeActivity(cameraApp)
        screen.requireView().findViewById<View>(R.id.photoPreview).performClick()
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(pot).peekNextStartedActivity()?.action)
        assertEquals("Error", lastToast())
    }

    @Test
    fun draftNeedsUfnAndTruckIsCountedOnHomeUpdatedInPlaceAndDeleted() {
        val pot = newTask()
        var screen = screen(pot)
        val saveBtn = screen.requireView().findViewById<View>(R.id.saveBtn)

        // The UFN by its scanned code: the list is fetched again and the one match goes back to the task.
        screen.tapRow(0)
        val list = nextActivity(pot) as FragmentActivity
        waitUntil { all(list.window.decorView).any { it.id == R.id.txCode && (it as TextView).text == "UFN-0001" } }
        list.findViewById<View>(R.id.floatingActionButton).performClick()
        // The code input is added only after the button tap, so the test waits for it before
        // typing.
        waitUntil { list.findViewById<EditText>(R.id.edInputCode) != null }
        typeCode(list, "UFN-0001")
        waitUntil { list.isFinishing && screen.rowValue(0) == "UFN-0001" }
        // A UFN alone does not enable saving a draft; the truck is needed as well.
        assertFalse(saveBtn.isEnabled)

        scanTruck(pot, screen, "TRUCK-03")
        waitUntil { saveBtn.isEnabled }
        // Its first driver is the second signee.
        assertEquals("Joko Susilo", screen.requireView().findViewById<EditText>(R.id.ed_name_transport).text.toString())
        var scanner = openContainerScanner(pot, screen)
        scanContainers(scanner, ScanContainerCallTransportScreen.TAG, "CTR-001")
        // The history button in the scanner's action bar clears every scanned container once its
        // alert is confirmed. After that, no container row is shown and the adapter is empty.
        scanner.findViewById<ViewGroup>(R.id.actionButtonContainer).findViewById<View>(R.id.historyBtn).performClick()
        alert()!!.press()
        assertTrue(all(scanner.window.decorView).none { it.id == R.id.container_name_tx && it.isShown })
        assertEquals(0, scanner.findViewById<RecyclerView>(R.id.listview).adapter!!.itemCount)
        scanContainers(scanner, ScanContainerCallTransportScreen.TAG, "CTR-001", "CTR-002")
        // Removing CTR-001 leaves only CTR-002, so the task badge reads 1 after saving.
        rowButton(scanner.window.decorView, R.id.container_name_tx, "CTR-001", R.id.remove_btn).performClick()
        saveContainers(scanner)
        waitUntil { screen.badge() == "1" }
        saveBtn.performClick()
        waitUntil { pot.fragment(ListDraftLoadingTaskFragment.TAG)?.isResumed == true && draftRows(pot).isNotEmpty() }
        assertEquals(listOf("UFN-0001 TRUCK-03 1"), draftRows(pot))

        val home = launch(HomeActivity::class.java).get()
        // The fourth and fifth badge counters in the Home menu belong to rows 3 and 4. The loading
        // row shows one draft, while the unloading badge is hidden and maps to null.
        val badges = all(home.findViewById(R.id.menu_container)).filter { it.id == R.id.tx_badge_counter }
        assertEquals(listOf("1", null), listOf(3, 4).map { i -> badges[i].takeIf { it.isShown }?.let { (it as TextView).text.toString() } })

        // Opened again and saved again, it updates the same draft.
        all(pot.findViewById(R.id.rview)).first { it.id == R.id.next_button }.performClick()
        waitUntil { pot.fragment(PotLoadToTruckScreen.TAG)?.isResumed == true }
        screen = screen(pot)
        // Scanning CTR-001 again on the reopened draft adds it back next to the saved CTR-002,
        // which gives two.
        scanner = openContainerScanner(pot, screen)
        scanContainers(scanner, ScanContainerCallTransportScreen.TAG, "CTR-001")
        saveContainers(scanner)
        waitUntil { screen.badge() == "2" }
        screen.requireView().findViewById<View>(R.id.saveBtn).performClick()
        waitUntil { pot.fragment(ListDraftLoadingTaskFragment.TAG)?.isResumed == true && draftRows(pot).isNotEmpty() }
        assertEquals(listOf("UFN-0001 TRUCK-03 2"), draftRows(pot))

        // Deleting asks for confirmation. Afterwards the list shows its empty message and the
        // repository holds no loading drafts.
        all(pot.findViewById(R.id.rview)).first { it.id == R.id.remove_button }.performClick()
        assertEquals("Hapus draft ini?", alert()!!.message())
        alert()!!.press()
        assertEquals("Tidak ada data", pot.text(R.id.messageInfoTx))
        assertTrue(PotTaskRepositorySharedPreference().getLoadingDrafts().isEmpty())
    }

    @Test
    fun ufnListGroupsByDaySwitchesActiveAndUsedAndRefreshes() {
        signIn()
        // Adds UFN-0009 on a later day than UFN-0001, so it comes first in a day group of its own.
        server.store.ufns.add(backend.Ufn("u9", "UFN-0009", "2024-06-12", "sch1", "09:00", "1", "2", "booked"))
        // Set before launch; 343 is the task status that the form test below pairs with "POP", and
        // here the list opens on its unused UFNs.
        PrefHelper.pop_pod_task_status = 343
        val list = launch(ListUFNActivity::class.java).get()
        fun shown(id: Int) = all(list.window.decorView).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }
        waitUntil { shown(R.id.txCode).isNotEmpty() }
        // Rows are grouped under day headers, newest day first, with each day written as
        // day/month/year.
        assertEquals(listOf("12/06/2024", "10/06/2024"), shown(R.id.tx_title_header))
        assertEquals(listOf("UFN-0009", "UFN-0001"), shown(R.id.txCode))
        assertEquals("UFN Belum Dipakai", list.text(R.id.txSubtitleName))

        val actions = list.findViewById<ViewGroup>(R.id.actionButtonContainer)
        // The second action button switches between the unused and the used lists. The used list
        // holds UFN-0004 only and shows no "Pilih" button.
        actions.getChildAt(1).findViewById<View>(R.id.historyBtn).performClick()
        waitUntil { shown(R.id.txCode) == listOf("UFN-0004") }
        assertEquals("UFN Sudah Dipakai", list.text(R.id.txSubtitleName))
        assertEquals(listOf("08/06/2024"), shown(R.id.tx_title_header))
        assertTrue(shown(R.id.callButton).isEmpty())

        actions.getChildAt(1).findViewById<View>(R.id.historyBtn).performClick()
        waitUntil { shown(R.id.txCode) == listOf("UFN-0009", "UFN-0001") }
        // A UFN added on the server afterwards shows only after the first action button refreshes.
        // It joins an existing day, so there are still two headers for three rows.
        server.store.ufns.add(backend.Ufn("u10", "UFN-0010", "2024-06-10", "sch1", "20:00", "1", "2", "booked"))
        actions.getChildAt(0).findViewById<View>(R.id.historyBtn).performClick()
        waitUntil { shown(R.id.txCode).size == 3 }
        assertEquals(listOf("12/06/2024", "10/06/2024"), shown(R.id.tx_title_header))
        assertEquals(listOf("Pilih", "Pilih", "Pilih"), shown(R.id.callButton))
    }

    @Test
    fun formNeedsEveryPartAndFollowsTheTaskType() {
        signIn()
        // The form is given a launched SigningActivity, and its UFN, truck and containers are then
        // set by hand.
        val form = CreateTransportForm(launch(SigningActivity::class.java).get())
        val file = File(app.cacheDir, "part.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        form.ufnData = ShipmentTransportModel(id = "u1", code = "UFN-0001", destinationCityId = "2", shipmentTransportId = "7")
        form.truckData = ScanTruckResponse.ScanTruckData(id = 1, code = "TRUCK-01")
        form.containers = listOf(ContainerItemScan("c1", "CTR-001"))
        // A complete hand-over input: one file path serves as the photo and both signatures,
        // followed by the names and phones of the two signees.
        val input = PopInput(file.path, file.path, file.path, "Budi", "0812", "Agus", "0813")

        // Each missing part blocks the request.
        listOf<(PopInput) -> PopInput>({ it.copy(photoPath = "") }, { it.copy(signingPhotoPath2 = "") },
            { it.copy(signeePhone1 = "") }, { it.copy(signeeName2 = "") }).forEach { missing ->
            form.popInput = missing(input)
            // Each copy empties one part, and getFormData returns null for every one of them.
            assertNull(form.getFormData())
        }
        assertEquals("Data belum lengkap", form.errorMessage)
        // Without the hand-over input both builders report it, one message after another.
        form.popInput = null
        assertNull(form.getFormData())
        // errorMessage keeps growing, with commas between entries. getFormData with no input adds
        // two messages to the one left from above, and generateFormData then adds one more.
        assertEquals("Data belum lengkap,Foto belum lengkap,Data belum lengkap", form.errorMessage)
        assertNull(form.generateFormData())
        assertEquals("Data belum lengkap,Foto belum lengkap,Data belum lengkap,Data belum lengkap", form.errorMessage)
        form.popInput = input
        form.containers = emptyList()
        assertNull(form.getFormData())
        form.containers = listOf(ContainerItemScan("c1", "CTR-001"))

        PrefHelper.pop_pod_task_status = 343
        // Status 343 gives the loading request: mode "POP", signees in the order entered,
        // checkPalletFirst "1" by default, and the container ids as a JSON array.
        val loading = form.getFormData()!!
        assertEquals(listOf("POP", "Budi", "Agus", "1", "[\"c1\"]"),
            listOf(loading.transportMode, loading.signeeName1, loading.signeeName2, loading.checkPalletFirst, loading.containerIds).map { text(it) })
        form.updateCheckPalletFirst(0)
        assertEquals("0", text(form.getFormData()!!.checkPalletFirst))

        // Unloading: the driver signs first.
        PrefHelper.pop_pod_task_status = 344
        // Status 344 gives "POD". It swaps the signees so the driver Agus comes first with his
        // phone, and it adds the UFN's shipmentTransportId.
        val unloading = form.getFormData()!!
        assertEquals(listOf("POD", "Agus", "0813", "Budi", "7"),
            listOf(unloading.transportMode, unloading.signeeName1, unloading.signeePhone1, unloading.signeeName2, unloading.shipmentTransportId).map { text(it) })
    }
}
