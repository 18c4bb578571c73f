package co.quadano.sdk.network;

import co.quadano.sdk.pojo.KaleyraResponse;
import co.quadano.sdk.pojo.TokenServerResponse;
import co.quadano.sdk.pojo.VerifyModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The OTP services of the older sign-up screens: the phone verification service (send a code,
 * check it) and the SMS service (send a text).
 */
public interface TokenServerApi {

    /**
     * Every field is sent form-encoded as a string, code_length included.
     */
    @FormUrlEncoded
    @POST("verification/start")
    Call<TokenServerResponse> getOTP(@Field("via") String via, @Field("country_code") String countryCode, @Field("code_length") String codeLength, @Field("locale") String locale, @Field("phone_number") String phoneNumber);

    /**
     * The check sends its values as query parameters of a GET, not as a form.
     */
    @GET("verification/check")
    Call<VerifyModel> getVerify(@Query("country_code") String countryCode, @Query("verification_code") String verificationCode, @Query("phone_number") String phoneNumber);

    /**
     * Sends a text: sender, type, body, and the recipient in to.
     */
    @FormUrlEncoded
    @POST("messages")
    Call<KaleyraResponse> getOTPMessage(@Field("sender") String sender, @Field("type") String type, @Field("body") String body, @Field("to") String to);
}
