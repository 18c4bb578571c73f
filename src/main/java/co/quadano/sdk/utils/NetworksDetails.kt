/*
 * Pairs a network name with the list of type strings that go with it.
 */
package co.quadano.sdk.utils

data class NetworksDetails(
    val name: String,
    val types: List<String>
)
