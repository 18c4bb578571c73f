/*
 * Groups one region's data plan offers and coverage with its name, id and flag code, and is
 * Serializable.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class OffersListResponse(
	val offers: List<LTEDataPlanDetails>,
	val coverage: List<CoverageObj>,
	val name: String,
	val _id: String,
	val region: String,
	val flagCountryCode: String
) : Serializable
