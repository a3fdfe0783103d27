/*
 * Fragment bound to a BaseVM subclass, where updating the screen means reloading the view model
 * that getViewModel returns.
 */
package com.dravetec.core.ui.base

import com.dravetec.core.viewmodel.base.BaseVM

abstract class MvvmFragment<Vm : BaseVM<*>> : CoreBaseFragment() {
    protected abstract fun getViewModel(): Vm

    override fun updateScreen() {
        getViewModel().reload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
