/*
 * Nothing here sets isDataLoaded, so loadData runs on every onStart until another piece of code
 * sets the flag to true.
 */
package com.meltanix.mobile.ui.basecomponents

abstract class BaseContentFragment : BaseActivityFragment() {
    var isDataLoaded: Boolean = false

    override fun onStart() {
        super.onStart()
        if (!isDataLoaded) loadData()
    }

    abstract fun loadData()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
