/*
 * Holds response shapes decoded from the API. These are a login failure body with per-field
 * validation messages under data.user, and the result of deleting a UFN by its code.
 */
package com.lanleza.android.utils.networking

object ResponseModel {

    object LoginFailure {
        data class Body (var code: Int = 0,
                         var name: String,
                         var message: String,
                         var data: LoginFailureResponse?
        )

        data class LoginFailureResponse (val user: User)

        data class User (val username: List<String>,
                         val password: List<String>)
    }

    object LoadToTruck {
        data class DeleteUfn (val code: String,
                              val updateAt: String,
                              val status: String
        )
    }
}
