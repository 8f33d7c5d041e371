package com.lanleza.android.model.realm

import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * A Realm model with a container id and code, both defaulting to empty strings.
 */
@RealmClass
open class ContainerUfnModel : RealmModel {

    var id: String = ""
    var code: String = ""
}
