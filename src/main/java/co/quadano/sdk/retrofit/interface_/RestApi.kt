/*
 * Declares the HTTP endpoints the SDK calls through Retrofit, which builds the implementation at
 * runtime from these annotations. Every method takes a header map from the caller, so
 * authentication and other headers are chosen per request rather than fixed here. Most methods
 * return RxJava Single values, and a request is sent only when the Single is subscribed. The two
 * email methods are instead suspend functions that must run inside a coroutine. Bodies are raw
 * OkHttp RequestBody values, so the caller encodes each payload, and replies are parsed into the
 * declared types by the Retrofit instance's converter.
 */
package co.quadano.sdk.retrofit.interface_

import co.quadano.sdk.pojo.AppApiResponse
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.pojo.CreditsObj
import co.quadano.sdk.pojo.MyPlansActiveAndOther
import co.quadano.sdk.pojo.PaymentConfirming
import co.quadano.sdk.pojo.PaymentCreate
import co.quadano.sdk.pojo.UnStakeHistory
import co.quadano.sdk.utils.APIResponse
import co.quadano.sdk.utils.ActivateDCTRes
import co.quadano.sdk.utils.BuyLTEResponse
import co.quadano.sdk.utils.CheckResalePriceResponse
import co.quadano.sdk.utils.EarnBalanceResponse
import co.quadano.sdk.utils.LTEHashResponse
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.PromoCodeData
import co.quadano.sdk.utils.ResponsePromoCodeStatus
import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Paths have no leading slash, so Retrofit resolves each one relative to the base URL's path
 * instead of replacing it.
 */
interface RestApi {
    /**
     * Passes the id in the URL path, while activateLTE below sends its data in a POST body to the
     * v3 route.
     */
    @GET("v2/activateDct/{id}")
    fun activateLTE_old(@Path("id") id: String, @HeaderMap headers: Map<String, String>):
            Single<AppApiResponse>

    /**
     * The trailing slash is kept in the request URL, so the server must accept the path with it.
     */
    @POST("v3/activateDct/")
    fun activateLTE(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<AppApiResponse>

    @POST("purchase/add/promo")
    fun addPromoCodes(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<ResponsePromoCodeStatus>


    @POST("devices/addReferralCredits")
    fun addReferralCredits(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<APIResponse>

    @POST("app-ratings")
    fun appRatings(@Body body: RequestBody, @HeaderMap headers: Map<String, String>): Single<AppApiResponse>

    @POST("devices/createPaymentForeSimPack")
    fun buyLTE(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<BuyLTEResponse>


    @POST("devices/cancelUnStakeTokenBalance")
    fun cancelUnStakeTokenBalance(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<APIResponse>

    /**
     * The purchaseId is substituted into the path, and Retrofit URL-encodes it by default.
     */
    @GET("resale-offers/isResaleAllowed/{purchaseId}")
    fun checkResaleAllowed(@Path("purchaseId") purchaseId: String, @HeaderMap headers: Map<String, String>):
            Single<APIResponse>


    @POST("resale-offers/checkResalePackPrice")
    fun checkResalePrice(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<CheckResalePriceResponse>

    @POST("credits-plans/checkCredits")
    fun checkWifiTokenBalance(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<CheckWifiTokenBalance>


    @POST("resale-offers/createForDevice")
    fun createResaleOffer(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<APIResponse>

    @POST("resale-offers/deListResaleOfferForDevice")
    fun deListResaleOffer(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<APIResponse>


    /**
     * This deletion is triggered by a GET with no body, so the account is identified only through
     * the supplied headers.
     */
    @GET("devices/deleteMyAccount/")
    fun deleteMyAccount(@HeaderMap headers: Map<String, String>):
            Single<AppApiResponse>

    /**
     * Returns an unparsed JsonObject, so the caller must read the fields itself.
     */
    @GET("earningRewardsHistory")
    fun earningRewardsHistory(@HeaderMap headers: Map<String, String>): Single<JsonObject>

    @GET("paymentsV2/{id}")
    fun getLTEPurchaseHash(@Path("id") id: String, @HeaderMap headers: Map<String, String>):
            Single<LTEHashResponse>

    /**
     * Asks for a single id but is typed as a list, so the caller must handle zero or several
     * entries.
     */
    @GET("purchases/{id}")
    fun getMyLTEPack(@Path("id") id: String, @HeaderMap headers: Map<String, String>):
            Single<List<LTEPurchasedData>>


    @GET("purchases")
    fun getMyLTEPacks(@HeaderMap headers: Map<String, String>):
            Single<List<LTEPurchasedData>>

    @GET("credits-plans/myPlans")
    fun getMyPlanData(@HeaderMap headers: Map<String, String>):
            Single<MyPlansActiveAndOther>


    /**
     * Both the id and the transaction hash fill separate path segments, and both are required.
     */
    @GET("transfers/{id}/{transactionHash}")
    fun getPaymentConfirming(
        @Path("id") id: String,
        @Path("transactionHash") transactionHash: String,
        @HeaderMap headers: Map<String, String>
    ):
            Single<PaymentConfirming>

    @GET("inapppurchase/fetchPromotions")
    fun getPromoCodes(@HeaderMap headers: Map<String, String>):
            Single<PromoCodeData>

    @GET("getPurchase/{id}")
    fun getPurchase(@Path("id") id: String, @HeaderMap headers: Map<String, String>):
            Single<ActivateDCTRes>

    @GET("devices/basicDetails")
    fun getUserDetails(@HeaderMap headers: Map<String, String>):
            Single<CreditsObj>

    @GET("devices/getWalletAndStakeBalance")
    fun getWalletAndStakeBalance(@HeaderMap headers: Map<String, String>):
            Single<EarnBalanceResponse>

    /**
     * Shares its PaymentCreate response type with the bulk variant below, so callers can treat the
     * two replies the same way.
     */
    @POST("v2/payment/create")
    fun paymentCreate(@Body body: RequestBody, @HeaderMap headers: Map<String, String>): Single<PaymentCreate>

    @POST("v2/payment/createBulkPurchase")
    fun paymentCreateBulkPurchase(@Body body: RequestBody, @HeaderMap headers: Map<String, String>): Single<PaymentCreate>


    @POST("purchases/resend")
    fun reSendMail(@Body body: RequestBody, @HeaderMap headers: Map<String, String>): Single<AppApiResponse>

    @GET("retryMint/{id}")
    fun retryMint(@Path("id") id: String, @HeaderMap headers: Map<String, String>):
            Single<AppApiResponse>

    @POST("devices/stakeTokenBalance")
    fun stakeTokenBalance(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<APIResponse>

    @GET("unstake-queues")
    fun unStakeQueues(@HeaderMap headers: Map<String, String>):
            Single<UnStakeHistory>

    @POST("devices/unStakeTokenBalance")
    fun unStakeTokenBalance(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            Single<APIResponse>


    /**
     * Unlike the Single methods, this suspends until the reply arrives and returns the parsed body
     * directly. A failed HTTP status is thrown as an exception rather than emitted as an error
     * signal.
     */
    @POST("devices/updateEmail")
     suspend fun updateEmailId(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            AppApiResponse


    /**
     * Like updateEmailId, this must be called from a coroutine, and the caller must catch its
     * failures.
     */
    @POST("devices/emailVerification")
    suspend fun verifyEmailId(@Body body: RequestBody, @HeaderMap headers: Map<String, String>):
            AppApiResponse


}
