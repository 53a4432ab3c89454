package com.jalsano.realm

/*
 * Interface to get event for Data set change.
 */
interface OnRealmDataSetChangeListener {
    /*
     * Method to get calls when data set changed successfully.
     */
    fun onDataSetChangedSuccess(type: RealmTransactionType)

    /*
     * Method to get calls when error occurred during data set change.
     */
    fun onDataSetChangedFailure(transactionType: RealmTransactionType, exception: Exception)
}
