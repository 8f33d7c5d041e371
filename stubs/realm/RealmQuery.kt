// Stand-in for io.realm.RealmQuery (Realm's engine is native Android code; this is an in-memory replacement).
package io.realm

/** Conditions on one model class; they are checked against the store when findFirst/findAll runs. */
class RealmQuery<E : RealmModel> internal constructor(
    private val realm: Realm,
    private val clazz: Class<E>
) {
    private val conditions = ArrayList<(E) -> Boolean>()

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> {
        conditions.add { Realm.readField(it, fieldName) == value }
        return this
    }

    fun findFirst(): E? = matches().firstOrNull()

    fun findAll(): RealmResults<E> = RealmResults(realm, matches())

    private fun matches(): List<E> =
        realm.objectsOf(clazz).filter { obj -> conditions.all { it(obj) } }
}
