/*
 * Lists the saved loading-to-truck drafts and opens the truck-loading screen either for a chosen
 * draft or blank for a new task. It only overrides hooks of ListDraftPotFragment: updatePotDrafts
 * feeds the list, and showPotScreen turns a draft into JSON and stacks PotLoadToTruckScreen. On
 * each resume it registers itself with PotTransportActivity for back presses and checks the
 * loading-draft count, so an empty store jumps straight to a blank task.
 */
package com.lanleza.android.modules.POT.PotDrafts

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.model.Entity
import com.lanleza.android.modules.LoadingContainerToTruck.PotLoadToTruckScreen
import com.lanleza.android.modules.POT.PotTaskViewModel
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.stringGet

class ListDraftLoadingTaskFragment : ListDraftPotFragment(), ActivityEventProtocol {
    companion object {
        val TAG = ListDraftLoadingTaskFragment::class.java.simpleName

        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = ListDraftLoadingTaskFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated because the potDrafts observer may call
        // showWarningMessage, which needs the inflated view. The adapter it swaps into was already
        // built in onCreate.
        this.potDrafts = this.updatePotDrafts()
    }

    override fun onResume() {
        super.onResume()
        traceThisContext(javaClass)
        (activity!! as? PotTransportActivity)?.activityProtocol = this
        // The observer fires on every assignment, so each resume with zero loading drafts opens a
        // new blank task screen, not just the first.
        this.emptyDraftValidation = this.getDraftsLoadingTaskCount() == 0
    }

    override fun setupToolbar() {
        super.setupToolbar()

        val txTitleName = this.requireView().findViewById<AppCompatTextView>(R.id.txTitleName)
        txTitleName.text = "Draft Tersimpan"
        val txSubtitleName = this.requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName)
        txSubtitleName.text = stringGet(this.activity!!, R.string.str_load_to_truck)
    }

    override fun updatePotDrafts(): List<Entity.PotTask> {
        return this.draftRepo.getLoadingDrafts()
    }

    override fun showPotScreen(potTask: PotTaskViewModel?) {
        // A null task gives an empty JSON string, which PotLoadToTruckScreen receives for a new,
        // unsaved task.
        val draftJson = potTask?.let {
            LibraryApi.shared.convertToJson(potTask.element)
        } ?: ""

        val fragment = PotLoadToTruckScreen.newInstance(draftJson)

        gotoNextFragmentWithStacking(
            this,
            fragment,
            PotLoadToTruckScreen.TAG,
            TAG,
            R.id.fragment_container_layout
        )
    }

    override fun didPressBackButton() {
        // Routes the activity's back press to the toolbar handler, which in the base class
        // finishes the activity.
        this.didTapToolbarBackButton()
    }

    override fun didTapFloatingActionButton() {
        this.showPotScreen(null)

    }
}
