/*
 * Base for operations that take Params and report a TaskResult through a completion callback,
 * which callers may leave null.
 */
package com.lanleza.android.cores.usecases

import com.lanleza.android.cores.error.Failure

abstract class Usecase<Type, Params> where Type : Any {

    abstract fun call(
        params: Params,
        completion: ((TaskResult<Type, Failure>) -> Unit)? = null
    )

}
