package co.quadano.sdk.utils;

/**
 * Callback for a payment notification from the server.
 */
public interface OnShareGNotificationRecieved {
    /**
     * Carries no payment details, only that a payment succeeded.
     */
    void onPaymentSucess();
}
