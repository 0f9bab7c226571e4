/*
 * Base fragment that lazily creates an AutoDispose scope provider bound to this fragment's
 * lifecycle, ending subscriptions at ON_DESTROY.
 */
package com.syvolin.base.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * fragment的基类
 */
abstract class AutoDisposeFragment : Fragment() {

    val scopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
