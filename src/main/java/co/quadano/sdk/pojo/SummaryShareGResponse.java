package co.quadano.sdk.pojo;

/**
 * The sharing part of a usage summary.
 */
public class SummaryShareGResponse {
}
