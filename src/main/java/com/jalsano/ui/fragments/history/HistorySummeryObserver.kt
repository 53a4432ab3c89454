/*
 * Turns a function of a nullable RoundDetailsModel into a LiveData Observer that forwards every
 * changed value to it. Equality and hashing depend only on the wrapped function.
 */
package com.jalsano.ui.fragments.history

import androidx.lifecycle.Observer
import com.jalsano.data.RoundDetailsModel
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

internal class HistorySummeryObserver(private val function: Function1<RoundDetailsModel?, Unit>) : Observer<RoundDetailsModel?>, FunctionAdapter {

        override fun equals(other: Any?): Boolean {
            // The class is not checked, so this equals a HistoryScoreObserver wrapping the same
            // function.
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
         * Null reaches the function unchanged.
         */
        override fun onChanged(t: RoundDetailsModel?) {
            function.invoke(t)
        }
    }
