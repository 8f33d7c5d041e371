/*
 * Result of a task: Complete carries a value, while Fail carries an error.
 */
package com.lanleza.android.cores.usecases

/**
 * The second type parameter is named Failure, but both subclasses fix it to the error package's
 * Failure class.
 */
sealed class TaskResult<T, Failure>{
    class Complete<T>(val result: T): TaskResult<T, com.lanleza.android.cores.error.Failure>()
    class Fail<T>(val error: com.lanleza.android.cores.error.Failure): TaskResult<T, com.lanleza.android.cores.error.Failure>()
}
