/*
 * Implements the Realm data-set change listener with empty success and failure callbacks, so both
 * transaction results are ignored.
 */
package com.jalsano.ui.fragments.main

import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmTransactionType

internal class ScoreCardRealmListener : OnRealmDataSetChangeListener{
    override fun onDataSetChangedSuccess(type: RealmTransactionType) {

    }

    override fun onDataSetChangedFailure(
        type: RealmTransactionType,
        e: Exception
    ) {

    }
}
