/*
 * Base view model that holds loading, success, message, toast and empty-input state as LiveData
 * and collects Rx subscriptions in one CompositeDisposable. Subclasses register subscriptions with
 * addNetworkTask and push state through the helper setters, which the UI observes through the
 * read-only properties. The setters assign value directly, so they must be called on the main
 * thread.
 */
package com.lanleza.android.viewModels

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseViewModel: ViewModel() {
    private val subs = CompositeDisposable()
    val _isSuccess = MutableLiveData(false)
    val isSuccess: LiveData<Boolean> get() = _isSuccess

    val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    val _messageTask :MutableLiveData<MessageTask> = MutableLiveData(
        MessageTask()
    )
    val messageTask:LiveData<MessageTask> get()=_messageTask

    val _messageToast = MutableLiveData(MessageToast())
    val messageToast :LiveData<MessageToast> get() = _messageToast

    val _isEmptyInput = MutableLiveData(false)
    val isEmptyInput :LiveData<Boolean> get() = _isEmptyInput

    var activity: Activity? = null


    /**
     * Disposes pending subscriptions before the view model goes away, so their results are not
     * delivered afterwards.
     */
    override fun onCleared() {
        cancelAllNetworkRequest()
        super.onCleared()
    }
    fun addNetworkTask(task: Disposable) {
        subs.add(task)
    }

    /**
     * Uses clear rather than dispose, so the container stays usable and later tasks can still be
     * added.
     */
    fun cancelAllNetworkRequest() {
        subs.clear()
    }

    fun showLoading(show: Boolean) {
        _isLoading.value = show
    }

    fun updateTaskCompletion(status: Boolean) {
        _isSuccess.value = status
    }

    fun showToast(message: String) {
        _messageToast.value = MessageToast(message)
    }
    /**
     * The default title applies only when the caller passes message by name.
     */
    fun setMessage(title: String="Attention",message:String){
        _messageTask.value = MessageTask(title,message)
    }

    /**
     * Empty strings act as the cleared message and toast; isEmptyInput is left unchanged.
     */
    open fun resetStates() {
        updateTaskCompletion(false)
        showLoading(false)
        setMessage("","")
        showToast("")
    }

}
