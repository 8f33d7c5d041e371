/*
 * Tracks Rx subscriptions in two independent ways: one replaceable single task, and a group of
 * tasks that is cancelled together.
 */
package com.lanleza.android.cores.datasources

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseRxRemoteDatasources {
    private var disposable: Disposable? = null
    private val disposables = CompositeDisposable()

    /**
     * Disposing the old task first keeps at most one assigned task alive.
     */
    fun assignTask(disposable: Disposable) {
        this.disposable?.dispose()
        this.disposable = disposable
    }

    fun cancelTask() {
        disposable?.dispose()
    }

    fun addTask(task: Disposable) {
        disposables.add(task)
    }

    fun cancelAllTasks() {
        disposables.clear()
    }
}
