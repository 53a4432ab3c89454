/*
 * Wraps a function as an Observer and passes every changed value straight to it.
 */
package com.jalsano.ui.fragments.main

import androidx.lifecycle.Observer

internal class DistancesFragmentSamObserver(private val function: (t: Any?) -> Unit) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        function(t)
    }
}
