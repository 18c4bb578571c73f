package co.quadano.sdk.pojo;

/**
 * The referral part of a usage summary.
 */
public class SummaryReferralResponse {
}
