/*
 * Groups coverage entries under a pool id, a record id and a provider id.
 */
package co.quadano.sdk.utils

data class CoverageObj(val poolId: String, val _id: String, val providerId: String, val coverage: List<CoverageDetails>)
