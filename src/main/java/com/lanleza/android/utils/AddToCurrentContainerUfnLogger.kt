/*
 * Logs the Boolean status of a container save, and does nothing else.
 */
package com.lanleza.android.utils

object AddToCurrentContainerUfnLogger: (Boolean) -> Unit {
    override fun invoke(isSaved: Boolean) {
        Sout.log("Saving new container operation status", isSaved)
    }

}
