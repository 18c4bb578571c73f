/*
 * Immutable result of a paged stake history query, holding a status flag, a nullable list of
 * entries and nullable paging details.
 */
package co.quadano.sdk.pojo

data class StakeHistory(
    val status: Boolean,
    val data: List<Data>?,
    val pageInfo: PageInfo?
) {
    /**
     * Every entry field is read-only except firstPos, which defaults to false and can be changed
     * after construction.
     */
    data class Data(
        val amount: Double,
        val poolId: String,
        val multiAddressAccountId: String?,
        val blockNumber: Long,
        val type: String?,
        val complete: Boolean,
        val blockDatetime: String?,
        var firstPos: Boolean = false
    )

    data class PageInfo(
        val pageSize: Int,
        val pageNext: Int
    )
}
