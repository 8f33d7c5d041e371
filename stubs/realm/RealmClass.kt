// Stand-in for io.realm.annotations.RealmClass (Realm's engine is native Android code; this is an in-memory replacement).
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
annotation class RealmClass
