package co.quadano.sdk.InAppPurchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase, read from the purchase data JSON the store signed: its token.
 */
public class Purchase {
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Text that is not valid JSON throws JSONException, so no Purchase is made.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // "token" wins. "purchaseToken" is the fallback, and an empty string is used when both are
        // missing.
        this.token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getToken() {
        return token;
    }
}
