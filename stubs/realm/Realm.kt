// Stand-in for io.realm.Realm (Realm's engine is native Android code; this is an in-memory replacement).
package io.realm

/**
 * Every instance reads and writes the one in-memory store of this process. Transactions run at
 * once on the calling thread; one that throws is undone (objects it created or deleted) and
 * reported to onError.
 */
class Realm private constructor() {

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(this, clazz)

    fun <E : RealmModel> createObject(clazz: Class<E>): E {
        val obj = clazz.getDeclaredConstructor().newInstance()
        store.getOrPut(clazz) { ArrayList() }.add(obj)
        return obj
    }

    fun executeTransactionAsync(
        transaction: (Realm) -> Unit,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val before = store.mapValues { ArrayList(it.value) }
        try {
            transaction(this)
        } catch (e: Throwable) {
            store.clear()
            store.putAll(before)
            onError(e)
            return
        }
        onSuccess()
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <E : RealmModel> objectsOf(clazz: Class<E>): List<E> =
        (store[clazz] ?: emptyList<Any>()).toList() as List<E>

    /** Removes the objects from the store and from every RealmList field of the stored objects. */
    internal fun delete(objects: Collection<Any>) {
        for (list in store.values) list.removeAll { stored -> objects.any { it === stored } }
        for (list in store.values) for (stored in list) {
            for (field in stored.javaClass.declaredFields) {
                if (!RealmList::class.java.isAssignableFrom(field.type)) continue
                field.isAccessible = true
                (field.get(stored) as? RealmList<*>)?.removeAll { item -> objects.any { it === item } }
            }
        }
    }

    companion object {
        private val store = HashMap<Class<*>, ArrayList<Any>>()

        @JvmStatic
        fun getDefaultInstance(): Realm = Realm()

        /** Reads a model's Kotlin property through its getter. */
        internal fun readField(obj: Any, name: String): Any? =
            obj.javaClass.getMethod("get" + name.replaceFirstChar { it.uppercase() }).invoke(obj)
    }
}
