// Stand-in for io.realm.kotlin's where / createObject / deleteFromRealm (Realm's engine is native Android code; this is an in-memory replacement).
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

inline fun <reified T : RealmModel> Realm.createObject(): T = this.createObject(T::class.java)

/** Deletes this object from the store and from every list that holds it. */
fun RealmModel.deleteFromRealm() = Realm.getDefaultInstance().delete(listOf(this))
