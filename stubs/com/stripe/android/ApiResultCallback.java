// Stand-in for Stripe Android (com.stripe:stripe-android; its dependency play-services-wallet is not served, so it
// cannot be resolved): the answer to a request.
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
