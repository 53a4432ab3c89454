/*
 * Adapts a function of a nullable RoundDetailsModel into a LiveData Observer that hands each
 * changed value to it. Equality and hashing follow the wrapped function, so two wrappers of one
 * function count as one observer.
 */
package com.jalsano.ui.fragments.history

import androidx.lifecycle.Observer
import com.jalsano.data.RoundDetailsModel
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

internal class HistoryScoreObserver(private val function: Function1<RoundDetailsModel?, Unit>) : Observer<RoundDetailsModel?>, FunctionAdapter {

        override fun equals(other: Any?): Boolean {
            // Any Observer that is also a FunctionAdapter with an equal delegate matches, whatever
            // its concrete class.
            return other is Observer<*> && other is FunctionAdapter &&
                    functionDelegate == (other as FunctionAdapter).functionDelegate
        }

        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        override fun hashCode(): Int {
            return functionDelegate.hashCode()
        }

        /**
         * A null value is forwarded to the function as is.
         */
        override fun onChanged(t: RoundDetailsModel?) {
            function.invoke(t)
        }
    }
