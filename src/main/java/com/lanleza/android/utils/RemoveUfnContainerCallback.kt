/*
 * Runs the completion first, whatever the result of the delete. It then logs either the deleted
 * container's code or a plain "NOT deleted" note.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.realm.Ufn

class RemoveUfnContainerCallback(private val completion: () -> Any?, private val selectedContainer: Ufn.ContainerDisplay): (Boolean) -> Unit? {
    override fun invoke(isDeleted: Boolean) {
        completion()
        if (isDeleted) {
            Sout.log(key = "Container Ufn",any = "code ${selectedContainer.code} deleted")
        } else {
            Sout.log(key = "Container Ufn", any = "NOT deleted")
        }
    }

}
