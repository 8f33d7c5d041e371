// Stand-in for io.realm.RealmResults (Realm's engine is native Android code; this is an in-memory replacement).
package io.realm

/** The objects a query found, taken when findAll ran. */
class RealmResults<E : RealmModel> internal constructor(
    private val realm: Realm,
    private val items: List<E>
) : AbstractList<E>() {

    override val size: Int get() = items.size

    override fun get(index: Int): E = items[index]

    /** Deletes every object in these results from the store. */
    fun deleteAllFromRealm() {
        realm.delete(items)
    }
}
