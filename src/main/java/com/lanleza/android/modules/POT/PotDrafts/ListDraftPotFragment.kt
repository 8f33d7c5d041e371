/*
 * Base screen for a list of saved POT task drafts, read from PotTaskRepositorySharedPreference and
 * shown in a RecyclerView, with a warning panel and a floating action button. Subclasses pick
 * which drafts to show and where to go by overriding updatePotDrafts, showPotScreen and
 * didTapFloatingActionButton. Three observable properties drive the UI: setting potDrafts swaps
 * the adapter data and may set warningMessage, which toggles the warning and list panels, and
 * setting emptyDraftValidation to true opens a new task screen. onCreate must build the adapter
 * before potDrafts is assigned, and the view must exist before any warning is shown.
 */
package com.lanleza.android.modules.POT.PotDrafts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanleza.android.R
import com.lanleza.android.model.Entity
import com.lanleza.android.modules.POT.PotDraftsListAdapter
import com.lanleza.android.modules.POT.PotTaskViewModel
import com.lanleza.android.modules.view.CustomToolbar
import com.lanleza.android.repositories.PotTaskRepository
import com.lanleza.android.repositories.PotTaskRepositorySharedPreference
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.ctx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible

import kotlin.properties.Delegates

open class ListDraftPotFragment : Fragment(), CustomToolbar {

    lateinit var rviewAdapter: PotDraftsListAdapter
    private var ctx: Context? = null
    val draftRepo: PotTaskRepository = PotTaskRepositorySharedPreference()

    // With no drafts stored, go straight to a new task screen
    var emptyDraftValidation: Boolean by Delegates.observable(false) { _, _, noDrafts ->
        shout("emptyDraftValidation", noDrafts)
        // The base showPotScreen does nothing, so this only navigates in subclasses that override
        // it.
        if (noDrafts) {
            this.showPotScreen(null)
        }
    }

    /**
     * Reading rviewAdapter here throws if potDrafts is set before onCreate has initialised it.
     */
    var potDrafts: List<Entity.PotTask> by Delegates.observable(listOf<Entity.PotTask>()) { _, _, newPotDrafts ->
        this.rviewAdapter.swapDataSource(newPotDrafts)

        // Only an empty list changes warningMessage; a non-empty list leaves it as it was.
        if (newPotDrafts.isNullOrEmpty()) {
            warningMessage = "Tidak ada data"
        }
    }

    /**
     * Fires on every assignment, even the same text. For example, "Tidak ada data" shows the
     * warning and hides the list, while "" does the reverse.
     */
    var warningMessage: String by Delegates.observable("") { _, _, message ->
        this.showWarningMessage(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.ctx = this.activity!!
        // The remove callback asks for confirmation first. The draft is deleted only on the
        // positive action, and the list reloads only if removeDraft reports success.
        this.rviewAdapter = PotDraftsListAdapter(
            didRemoveItem = { potDraft ->
                this.activity!!.showAlertActionMessage(
                    stringGet(this.activity!!, R.string.message_remove_draft),
                    positiveText = stringGet(this.activity!!, R.string.str_delete),
                    positiveAction = {
                        if (draftRepo.removeDraft(potDraft.element)) {
                            // Reloads through updatePotDrafts, so each subclass refreshes with its
                            // own kind of draft.
                            this.potDrafts = this.updatePotDrafts()
                        }
                    })
            },
            didTapNextButton = { task ->
                showPotScreen(task)
            }

        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.list_screen_with_toolbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Toolbar, warning panel and list are set up in this order before the button is wired. A
        // subclass then assigns potDrafts after this call returns.
        setupToolbar()
        setupMessageInfoView()
        setupRecycleView()

        this.requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).click {
            didTapFloatingActionButton()
        }
    }

    /**
     * The base list is empty. Subclasses return their own drafts from draftRepo.
     */
    open fun updatePotDrafts(): List<Entity.PotTask> {
        return listOf()
    }

    open fun didTapFloatingActionButton() {

    }

    open fun showPotScreen(potTask: PotTaskViewModel?) {

    }

    open fun currentPageContainer(): Int {
        return -1
    }

    open fun currentPageTag(): String {
        return ""
    }

    /**
     * A non-empty message shows warningLayout and hides rview_layout, and an empty one does the
     * opposite. requireView throws if it is called before the view exists or after it is
     * destroyed.
     */
    fun showWarningMessage(message: String) {
        if (message.isNotEmpty()) {
            this.requireView().findViewById<TextView>(R.id.messageInfoTx).text = message
            this.requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
            this.requireView().findViewById<RelativeLayout>(R.id.rview_layout).gone()
        } else {
            this.requireView().findViewById<RelativeLayout>(R.id.rview_layout).visible()
            this.requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
        }
    }

    override fun setupToolbar() {
        this.requireView().findViewById<AppCompatImageButton>(R.id.backBtn).click {
            this.didTapToolbarBackButton()
        }
    }

    override fun didTapToolbarBackButton() {
        // Closes the whole hosting activity. It does nothing if the fragment is detached.
        activity?.finish()
    }

    /**
     * Queries the repository on every call, so the count can differ from the current potDrafts
     * list.
     */
    fun getDraftsLoadingTaskCount(): Int {
        return this.draftRepo.getLoadingDrafts().size
    }

    fun getDraftsUnloadingTaskCount(): Int {
        return this.draftRepo.getUnloadingDrafts().size
    }

    fun backToHome() {
        // Hands off to the activity's back handling. It is a no-op when the fragment is detached.
        this.activity?.onBackPressed()
    }

    private fun setupRecycleView() {
        this.requireView().findViewById<RecyclerView>(R.id.rview).run {
            adapter = this@ListDraftPotFragment.rviewAdapter
            setHasFixedSize(true)
            addItemDecoration(GridSpacingItemDecoration(1, 26, true))
            layoutManager = LinearLayoutManager(this.ctx, RecyclerView.VERTICAL, false)
        }
    }

    private fun setupMessageInfoView() {
        // The reload button stays hidden on this screen, and the warning panel starts hidden until
        // a non-empty warningMessage is set.
        this.requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
        this.requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
    }
}
