/*
 * Lists the saved unloading drafts by telling the inherited draft-list fragment where to read
 * drafts and which screen to open. On view creation it loads drafts from
 * draftRepo.getUnloadingDrafts. On each resume it registers itself with a hosting
 * PotTransportActivity so back-button and floating-button events reach it, and it recomputes the
 * empty-draft flag. showPotScreen opens PotUnloadingScreen on the back stack with the chosen task
 * serialized to JSON, or with an empty string for a new POT.
 */
package com.lanleza.android.modules.POT.PotDrafts

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.model.Entity
import com.lanleza.android.modules.POT.PotTaskViewModel
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.UnloadingContainer.PotUnloadingScreen
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.stringGet

class ListDraftUnloadingTaskFragment : ListDraftPotFragment(), ActivityEventProtocol {

    // API
    companion object {
        val TAG: String = ListDraftUnloadingTaskFragment::class.java.simpleName

        /**
         * The bundle carries no entries, so the fragment needs no parameters.
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = ListDraftUnloadingTaskFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Screen Life-Cycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Drafts are read once per view creation through the overridden updatePotDrafts.
        potDrafts = updatePotDrafts()
    }

    override fun onResume() {
        super.onResume()

        traceThisContext(javaClass)

        // Registration is redone on every resume because a fragment resumed later that assigns
        // activityProtocol replaces this one. Hosts of any other activity type are left untouched.
        if (activity!! is PotTransportActivity) (activity!! as PotTransportActivity).activityProtocol = this

        // The flag is recomputed on resume so it reflects drafts added or removed on the unloading
        // screen. For example, deleting the last draft gives a count of 0, which sets it to true.
        emptyDraftValidation = getDraftsUnloadingTaskCount() == 0
    }

    // Toolbar Initialization
    override fun setupToolbar() {
        super.setupToolbar()
        // Both lookups assert that the view exists, so setupToolbar may only run after the view
        // has been created.
        val txTitle = getView()!!.findViewById<AppCompatTextView>(R.id.txTitleName)
        txTitle.text = "Draft Tersimpan"

        val txSub = getView()!!.findViewById<AppCompatTextView>(R.id.txSubtitleName)
        txSub.text = activity!!.stringGet(R.string.str_unloading)
    }

    // Update POT drafts
    override fun updatePotDrafts(): List<Entity.PotTask> {
        return draftRepo.getUnloadingDrafts()
    }

    // Show POT screen, empty for a new POT
    override fun showPotScreen(potTask: PotTaskViewModel?) {
        // A null task, sent when the floating button is tapped, becomes an empty draft string that
        // PotUnloadingScreen receives as its argument.
        val draftJson = if (potTask != null) LibraryApi.shared.convertToJson(potTask.element) else ""
        val screen = PotUnloadingScreen.newInstance(draftJson)
        // The transaction is stacked under this fragment's TAG, so going back from the unloading
        // screen returns to this list.
        gotoNextFragmentWithStacking(
            this, screen,
            PotUnloadingScreen.TAG, TAG, R.id.fragment_container_layout
        )
    }

    // ActivityEventProtocol Implementation
    override fun didPressBackButton() {
        // The activity's back press is handled the same way as the toolbar back arrow.
        didTapToolbarBackButton()
    }

    override fun didTapFloatingActionButton() {
        showPotScreen(null)
    }

}
