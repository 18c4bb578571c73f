package co.quadano.sdk.pojo;

/**
 * A rating found for a charge.
 */
public class RatingResponseObject {
}
