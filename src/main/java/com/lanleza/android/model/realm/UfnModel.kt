/*
 * Realm-persisted record that holds an id, a code and its linked ContainerUfnModel entries.
 */
package com.lanleza.android.model.realm

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class UfnModel : RealmModel {
    var id: String = ""
    var code : String = ""
    var containers: RealmList<ContainerUfnModel> = RealmList()
}
