/*
 * Ignores the Boolean save status and just runs the completion.
 */
package com.lanleza.android.utils

class AddNewUfnDataResult(private val completion: () -> Unit): (Boolean) -> Unit {
    override fun invoke(isSaved: Boolean) {
        completion()
    }

}
