/*
 * Wraps a one-argument lambda as a LiveData Observer that passes each new value to the lambda.
 * Equality and hash code come from the wrapped function, so two wrappers around the same lambda
 * count as one observer.
 */
package com.jalsano.ui.fragments.combine

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class CombineDistancesObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(t: Any?) = function.invoke(t)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Any Observer that is also a FunctionAdapter compares equal when its delegate equals this
     * one's, whatever its concrete class.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
