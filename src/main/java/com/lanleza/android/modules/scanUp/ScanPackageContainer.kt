/*
 * First screen of the scan-up flow: it scans a container code and, when online, asks an
 * activity-scoped view model to look it up. When the view model's container LiveData emits a
 * non-null value, it opens ScanUpPackages for that container in the same layout. Loading and
 * message LiveData drive the progress indicator and dialogs. setupViewModel has to run before the
 * observers, scans or onDestroyView touch the view model.
 */
package com.lanleza.android.modules.scanUp

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lanleza.android.R
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.modules.view.ScanShipment
import com.lanleza.android.modules.view.scanUp.ScanUp
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.viewModels.ScanPackageContainerViewModel
import org.jetbrains.anko.toast

class ScanPackageContainer : ScanShipment(), ScanUp {

	companion object {

		val TAG: String = ScanPackageContainer::class.java.simpleName

		fun newInstance(): ScanPackageContainer {
			return ScanPackageContainer()
		}
	}

	/**
	 * Assigned only in setupViewModel, and only when an activity is attached.
	 */
	private lateinit var _viewModel: ScanPackageContainerViewModel

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is ScanUpPackageActivity) {
			ScanUpPackageActivity.traceContext()
		}
	}

	override fun onResume() {
		super.onResume()
		traceThisContext(javaClass)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The view model is scoped to the activity and outlives this view, so its states are reset
		// each time the view is destroyed.
		_viewModel.resetStates()
	}

	override fun setupViewModel() {
		// Using the activity as the ViewModelProvider owner shares one instance with every
		// fragment of this activity that asks for the same class.
		activity?.also { _viewModel = ViewModelProvider(it).get(ScanPackageContainerViewModel::class.java)
			_viewModel.activity = it
		}
	}

	override fun setupViewModelObserver() {
		super.setupViewModelObserver()
		activity?.also {
			_viewModel.container.observe(viewLifecycleOwner, Observer {
				// Null emissions are ignored, so only a found container triggers navigation.
				if (it != null) {
					proceedToScanPackageTask(it)
				}
			})
			_viewModel.isLoading.observe(viewLifecycleOwner, Observer {
				// Hiding first on every emission means false leaves progress hidden and true ends
				// with exactly one shown.
				hideProgress()
				if (it) showProgress()
			})
			_viewModel.messageTask.observe(viewLifecycleOwner, Observer {
				// Empty messages are skipped, so a blank message task shows no dialog.
				if (it.message.isNotEmpty()) showMessage(it.message, it.title)
			})
		}
	}

	override fun didScan(code: String) {
		activity?.also { activity ->
			activity.isOnline(offline  = {
				activity.toast(activity.stringGet(R.string.message_internet_lost))
			}, online = {
				_viewModel.scanPackageContainer(code)
			})
		}
	}

	override fun didTapBackButton() {
		activity?.onBackPressed()
	}

	private fun proceedToScanPackageTask(container: ScanContainerVM.Container) {
		val scanContainer = ScanUpPackages.newInstance(container)
		val scanContainerTag = ScanUpPackages.TAG
		// Uses the same container layout id that the activity attached this fragment into.
		gotoNextFragmentWithStacking(this, scanContainer, scanContainerTag, TAG, R.id.fragment_container_layout)
	}

	override fun updateSubtitleText(): String { return "Proses Scan Up Paket" }

	override fun updateTitleText(): String { return "Scan Kontainer" }
}
