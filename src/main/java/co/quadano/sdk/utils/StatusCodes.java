/*
 * Integer status codes 50 to 55, from STATUS_OK through DATA_PLAN_EXCEEDED, shared as constants.
 */
package co.quadano.sdk.utils;

public class StatusCodes {
    public static final int STATUS_OK = 50;
    public static final int NO_CARRIER = 51;
    public static final int NO_PAYMENT_METHOD = 52;
    public static final int PENDING_CHARGES = 53;
    public static final int ACTIVE_PLAN_ERROR = 54;
    public static final int DATA_PLAN_EXCEEDED =55;
}
