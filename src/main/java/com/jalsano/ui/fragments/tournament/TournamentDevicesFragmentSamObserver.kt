/*
 * Wraps a plain function as an androidx Observer that forwards each changed value to that
 * function.
 */
package com.jalsano.ui.fragments.tournament

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class TournamentDevicesFragmentSamObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    /**
     * Equality and hash follow the wrapped function, so two wrappers of the same function count as
     * one observer.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.functionDelegate

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) = function(value)
}
