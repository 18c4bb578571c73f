package co.quadano.sdk.pojo;

import java.io.Serializable;

/**
 * The crypto deposit address generated for a payment.
 */
public class PaymentAddress implements Serializable {
}
