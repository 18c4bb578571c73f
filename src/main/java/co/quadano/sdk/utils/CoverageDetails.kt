/*
 * Names one coverage entry and lists the NetworksDetails it carries.
 */
package co.quadano.sdk.utils

data class CoverageDetails(val name: String, val networks: List<NetworksDetails>)
