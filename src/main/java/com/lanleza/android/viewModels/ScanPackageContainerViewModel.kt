/*
 * Scans a package container by code and publishes the result as LiveData. scanPackageContainer
 * calls the container service and shows a loading indicator while it runs. A non-null response is
 * copied into a Container by mapContainerData. resetStates clears the published container back to
 * null.
 */
package com.lanleza.android.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.utils.LibraryApi

class ScanPackageContainerViewModel : BaseViewModel() {
    private val _container = MutableLiveData<ScanContainerVM.Container>()
    val container: LiveData<ScanContainerVM.Container> get() = _container

    /**
     * The base reset runs first, then the container is cleared so observers see null.
     */
    override fun resetStates() {
        super.resetStates()
        updateContainerData(null)
    }

    /**
     * Copies each response field one-to-one with no changes and replaces the current value.
     */
    fun mapContainerData(response: ScanContainerVM.ScanContainerResponse) {
        _container.value = ScanContainerVM.Container(
            id = response.id,
            code = response.code,
            createdAt = response.createdAt,
            departure = response.departure,
            flag = response.flag,
            scheduleId = response.scheduleId,
            status = response.status,
        )
    }

    /**
     * Needs an attached activity. On a null response the loading indicator is hidden and the
     * current container stays as it was.
     */
    fun scanPackageContainer(code: String) {
        showLoading(true)
        addNetworkTask(
            task = LibraryApi.shared.containerService.scanContainer(
                ctx = activity!!,
                code = code,
                failureHandler = {
                    showLoading(false)
                    setMessage(it.title, it.message)
                },
                completion = {
                    showLoading(false)
                    it?.let {
                        mapContainerData(it)
                    }
                }
            )
        )
    }

    fun updateContainerData(container: ScanContainerVM.Container?) {
        _container.value = container
    }
}
