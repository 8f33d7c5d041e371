/*
 * Holds no state; its factory builds a new object on every call.
 */
package com.lanleza.android.model

class CommonResponseViewModel {
    companion object{
        fun instance(): CommonResponseViewModel{
            return CommonResponseViewModel()
        }
    }
}
