/*
 * Keeps screen state such as loading, progress text, success and messages, and pushes each change
 * to the view through optional callback properties. Each public setter assigns a private field
 * backed by Delegates.observable, whose observer invokes the matching callback if one is attached;
 * otherwise the change is dropped. Values are not replayed, so callbacks must be assigned before
 * the setters run.
 */
package com.lanleza.android.cores.presentation

import android.app.Activity
import com.lanleza.android.cores.models.Messages
import kotlin.properties.Delegates

abstract class BaseViewModelLawaran {
    lateinit var activity: Activity

    // Callback properties
    var progressLabel: ((String) -> Unit)? = null
    var isLoading: ((Boolean) -> Unit)? = null
    var loadingLabel: ((String) -> Unit)? = null
    var isSuccess: ((Boolean) -> Unit)? = null
    var messageToast: ((Messages.Toast) -> Unit)? = null
    var messageTask: ((Messages.Task) -> Unit)? = null

    // State with Delegates.observable
    private var _progressLabel: String by Delegates.observable("") { _, _, newValue ->
        progressLabel?.invoke(newValue)
    }
    private var _isLoading: Boolean by Delegates.observable(false) { _, _, newValue ->
        isLoading?.invoke(newValue)
    }
    private var _loadingLabel: String by Delegates.observable("") { _, _, newValue ->
        loadingLabel?.invoke(newValue)
    }

    private var _isSuccess: Boolean by Delegates.observable(false) { _, _, newValue ->
        isSuccess?.invoke(newValue)
    }
    /**
     * The observer fires on every assignment, even when the new value equals the old one, so
     * showing the same toast text twice calls messageToast twice.
     */
    private var _messageToast: Messages.Toast by Delegates.observable(Messages.Toast()) { _, _, newValue ->
        messageToast?.invoke(newValue)
    }
    private var _messageTask: Messages.Task by Delegates.observable(Messages.Task()) { _, _, newValue ->
        messageTask?.invoke(newValue)
    }

    // Update progress label
    fun updateProgressLabel(label: String) {
        _progressLabel = label
    }

    // Show or hide loading
    fun showLoading(show: Boolean) {
        _isLoading = show
    }

    fun setLoadingLabel(label: String) {
        _loadingLabel = label
    }

    // Update success state
    fun updateTaskCompletion(status: Boolean) {
        _isSuccess = status
    }

    // Show toast message
    fun showToast(message: String) {
        _messageToast = Messages.Toast(message)
    }

    // Show titled message
    fun setMessage(title: String = "Attention", message: String) {
        _messageTask = Messages.Task(title, message)
    }

    /**
     * Only checks for emptiness: "" gives false, while " " gives true.
     */
    fun checkCredential(authToken:String):Boolean{
        if(authToken.isNotEmpty()){
            return true
        }
        return false
    }

    // Reset state
    open fun resetStates() {
        // Each step fires its callback, so listeners receive false, false, an empty Task and an
        // empty Toast, in that order. The progress and loading labels keep their values.
        updateTaskCompletion(false)
        showLoading(false)
        setMessage("", "")
        showToast("")
    }
}
