/*
 * Wraps a lambda as a LiveData Observer that forwards each change to it, with equality based on
 * that lambda.
 */
package com.jalsano.ui.fragments.tournament

import androidx.lifecycle.Observer

internal class SummeryObserver(private val function:(t: Any?) -> Unit ):Observer<Any?> {
    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun equals(other: Any?): Boolean =
        other is SummeryObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
