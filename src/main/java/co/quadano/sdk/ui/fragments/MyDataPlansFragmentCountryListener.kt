/*
 * Writes each selected country into a shared AtomicReference so its holder sees the latest pick; a
 * null selection clears it.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.LTECountrySelectListener
import java.util.concurrent.atomic.AtomicReference

class MyDataPlansFragmentCountryListener(private val selectedCountry: AtomicReference<CountryDetails>):
    LTECountrySelectListener {
    override fun onSelectCountry(countryDetails: CountryDetails?) {
        selectedCountry.set(countryDetails)
    }
}
