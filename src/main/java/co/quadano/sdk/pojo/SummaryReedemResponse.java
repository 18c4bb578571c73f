package co.quadano.sdk.pojo;

/**
 * The redeem part of a usage summary.
 */
public class SummaryReedemResponse {
}
