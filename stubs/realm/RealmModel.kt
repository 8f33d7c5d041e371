// Stand-in for io.realm.RealmModel (Realm's engine is native Android code; this is an in-memory replacement).
package io.realm

/** Marks a class whose objects the in-memory Realm stores. */
interface RealmModel
