/*
 * Private singleton no-op function: invoking it does nothing and returns Unit.
 */
package com.jalsano.ui

private object SingleClickFragmentAction : () -> Unit {
    override fun invoke() {}
}
