/*
 * Activity hosting the scan-up flow in one fragment container. On creation it logs the tags of its
 * two fragments, then attaches ScanPackageContainer as the first screen. That fragment moves on to
 * ScanUpPackages in the same container.
 */
package com.lanleza.android.modules.scanUp

import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.blueprints.MainTaskActivity
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.modules.view.scanUp.ScanUp
import com.lanleza.android.utils.ActivityFragments
import com.lanleza.android.utils.extension.attachInitialFragment
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext

class ScanUpPackageActivity : BaseActivity(), MainTaskActivity, ScanUp {

	companion object {
		/**
		 * Kept in the companion so ScanPackageContainer can log this activity's context from
		 * onAttach without an instance.
		 */
		fun traceContext() {
			shout("Activity", "---------------------------")
			traceThisContext(ScanUpPackageActivity::class.java)
			shout("Activity", "---------------------------")
		}
	}

	override fun onCreateActivity(savedInstanceState: Bundle?) {
		super.onCreateActivity(savedInstanceState)
		// Runs before the first fragment is attached, so the fragment list is logged first.
		mapContainedFragments()
		val initialFragment = ScanPackageContainer.newInstance()
		val initialFragmentTag = ScanPackageContainer.TAG
		attachInitialFragment(this, initialFragment, initialFragmentTag, R.id.fragment_container_layout)
	}

	override fun mapContainedFragments() {
		// The list is built locally and only its trace is logged, and nothing here keeps it
		// afterwards.
		val fragments = ActivityFragments()
		fragments.contain(ScanPackageContainer.TAG)
		fragments.contain(ScanUpPackages.TAG)
		traceContext()
		shout("Fragments Task", fragments.trace())
	}

	override fun contentViewLayout() = R.layout.activity_fragment
}
