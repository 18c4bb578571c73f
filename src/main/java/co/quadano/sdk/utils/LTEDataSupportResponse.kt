/*
 * Serializable data holder that pairs a list of providers with a list of country regions.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class LTEDataSupportResponse(val providers: List<ProviderDetails>, val regions: List<CountryDetails>) :
    Serializable
