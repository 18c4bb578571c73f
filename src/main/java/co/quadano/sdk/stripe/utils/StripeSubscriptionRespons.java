/*
 * Carries the result of a subscription call: the subscribed details, the error, or both, as given
 * to the constructor.
 */
package co.quadano.sdk.stripe.utils;

import co.quadano.sdk.stripe.pojo.SubscribedDetails;

public class StripeSubscriptionRespons {
    private StripeError stripeError;
    private SubscribedDetails subscription;

    /**
     * Either argument may be null; the getters return them unchanged.
     */
    public StripeSubscriptionRespons(SubscribedDetails subscribedDetails, StripeError stripeError)
    {
        this.stripeError = stripeError;
        this.subscription = subscribedDetails;
    }

    public StripeError getStripeError() {
        return stripeError;
    }

    public SubscribedDetails getSubscription() {
        return subscription;
    }
}
