/*
 * Contract for keeping PotTask drafts: a whole-list save, reads filtered by loading or unloading
 * type, and single-draft store, lookup, update and removal, with lookups typed as nullable.
 */
package com.lanleza.android.repositories

import com.lanleza.android.model.Entity

interface PotTaskRepository {

    fun saveDrafts(drafts: List<Entity.PotTask>)

    fun getLoadingDrafts(): List<Entity.PotTask>

    fun getUnloadingDrafts(): List<Entity.PotTask>

    fun storeDraft(draft: Entity.PotTask)

    fun selectDraft(draft: Entity.PotTask): Entity.PotTask?

    fun selectDraftByPosition(at: Int): Entity.PotTask?

    fun updateDraft(draft: Entity.PotTask)

    fun removeDraft(draft: Entity.PotTask): Boolean

    fun isEmptyLoadingDraft(): Boolean

    fun isEmptyUnloadingDraft(): Boolean
}
