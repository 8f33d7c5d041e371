// Stand-in for io.realm.RealmList (Realm's engine is native Android code; this is an in-memory replacement).
package io.realm

/** A list field of a model; objects deleted from the Realm are removed from it. */
class RealmList<E> : ArrayList<E>()
