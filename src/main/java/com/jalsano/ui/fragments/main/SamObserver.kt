/*
 * Adapts a Kotlin function to a LiveData Observer by passing each changed value to it. Equality
 * and hash come from the wrapped function.
 */
package com.jalsano.ui.fragments.main

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class SamObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate() = function
    override fun onChanged(t: T) = function.invoke(t)
    override fun equals(other: Any?): Boolean {
        // Matches any Observer that is also a FunctionAdapter with an equal delegate, not only
        // another SamObserver.
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
