/*
 * A list of country entries, each holding cn, code and name strings.
 */
package com.jalsano.data

class CountryDataModel : ArrayList<CountryDataModel.CountryDataModelItem>(){
    data class CountryDataModelItem(
        val cn: String,
        val code: String,
        val name: String
    )
}
