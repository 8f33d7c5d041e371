/*
 * Keeps PotTask drafts in an in-memory list that is mirrored to one JSON string in
 * PersistentJsonData.potDrafts, wrapped in a PotDraft. The list is loaded at construction and
 * reloaded by every get*Drafts and isEmpty* call. Each change writes the whole list back through
 * save. Lookups match by id and turn any exception into null.
 */
package com.lanleza.android.repositories

import com.google.gson.Gson
import com.lanleza.android.db.PersistentJsonData
import com.lanleza.android.model.Entity.PotDraft
import com.lanleza.android.model.Entity.PotTask
import com.lanleza.android.model.PotType.LOADING
import com.lanleza.android.model.PotType.UNLOADING
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout

class PotTaskRepositorySharedPreference : PotTaskRepository {

    private var draftEntity: PotDraft = PotDraft()
    private val drafts: MutableList<PotTask> = mutableListOf()

    private fun save() {
        // The wrapper points at the live list, so the whole list is serialized on every save.
        draftEntity.drafts = drafts
        PersistentJsonData.potDrafts = LibraryApi.shared.convertToJson(draftEntity)
        shout("saved drafts (SAVE)", PersistentJsonData.potDrafts)
    }

    private fun load() {
        val json = PersistentJsonData.potDrafts
        // Any exception while parsing falls back to an empty PotDraft, so unreadable JSON reads as
        // no drafts.
        draftEntity = try {
            Gson().fromJson(json, PotDraft::class.java)
        } catch (e: Exception) {
            Sout.trace(e)
            PotDraft()
        }
        // Replacing the list's contents drops in-memory changes that were never saved.
        drafts.clear()
        drafts.addAll(draftEntity.drafts)
        shout("saved drafts (LOAD)", draftEntity.drafts.size)
    }

    init {
        load()
    }

    override fun saveDrafts(drafts: List<PotTask>) {
        this.drafts.clear()
        this.drafts.addAll(drafts)
        save()
    }

    override fun getLoadingDrafts(): List<PotTask> {
        load()
        return try {
            drafts.filter { it.type == LOADING.type }
        } catch (e: Exception) {
            listOf()
        }
    }

    override fun getUnloadingDrafts(): List<PotTask> {
        load()
        return try {
            drafts.filter { it.type == UNLOADING.type }
        } catch (e: Exception) {
            listOf()
        }
    }

    override fun storeDraft(draft: PotTask) {
        // A draft whose id already exists goes to updateDraft, which saves on its own; for
        // example, storing id 5 when 5 exists changes that draft's ufn, truck and containers, and
        // any other id is appended.
        if (selectDraft(draft) != null) {
            // update data
            updateDraft(draft)
        } else {
            // new data
            drafts.add(draft)
            save()
        }
    }

    override fun selectDraft(draft: PotTask): PotTask? {
        return try {
            // first throws when no id matches; the exception is logged and a miss returns null.
            // With duplicate ids, only the first match is returned.
            drafts.first { it.id == draft.id }
        } catch (e: Exception) {
            Sout.trace(e)
            null
        }
    }

    override fun selectDraftByPosition(at: Int): PotTask? {
        return try {
            // An index below 0 or past the end throws and yields null.
            drafts[at]
        } catch (e: Exception) {
            Sout.trace(e)
            null
        }
    }

    override fun updateDraft(draft: PotTask) {

        if (selectDraft(draft) == null) return

        // Every draft with the same id is changed in place, while its id and type stay as they
        // were.
        drafts.filter {
            it.id == draft.id
        }.forEach {
            it.ufn = draft.ufn
            it.truck = draft.truck
            it.containers = draft.containers
        }

        save()
    }

    override fun removeDraft(draft: PotTask): Boolean {
        if (selectDraft(draft) == null) {
            shout("POT Drafts Repository", "draft doesn't exist")
            return false
        }

        // Removes all drafts with that id: ids [1, 2, 1] minus id 1 leave [2], and the method
        // returns true.
        val update = drafts.filter {
            it.id != draft.id
        }
        drafts.clear()
        drafts.addAll(update)
        save()
        return true
    }

    override fun isEmptyLoadingDraft(): Boolean {
        return getLoadingDrafts().isEmpty()
    }

    override fun isEmptyUnloadingDraft(): Boolean {
        return getUnloadingDrafts().isEmpty()
    }
}
