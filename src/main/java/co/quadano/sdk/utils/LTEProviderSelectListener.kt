/*
 * Single-method callback that receives the ProviderDetails reported as selected.
 */
package co.quadano.sdk.utils

interface LTEProviderSelectListener{
    fun onProviderSelected(providerDetails:ProviderDetails)
}
