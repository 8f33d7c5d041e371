/*
 * Streams a list's elements to callbacks: elements are emitted on an io thread and delivered on
 * the main thread, and the returned observer lets the caller dispose.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * An empty list calls completion only; after onError, completion is not called.
 */
fun <T> streamingList(
    datas: List<T>,
    onNext: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {},
    completion: () -> Unit = {}
): DisposableObserver<T> = Observable.fromIterable(datas)
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribeWith(object : DisposableObserver<T>() {
        override fun onComplete() {
            completion.invoke()
        }

        override fun onNext(t: T) {
            onNext.invoke(t)
        }

        override fun onError(e: Throwable) {
            onError.invoke(e)
        }

    })
