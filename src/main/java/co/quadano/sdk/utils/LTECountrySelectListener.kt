/*
 * Callback receiving the chosen country's details, which may be null.
 */
package co.quadano.sdk.utils

interface LTECountrySelectListener {
    fun onSelectCountry(countryDetails: CountryDetails?)
}
