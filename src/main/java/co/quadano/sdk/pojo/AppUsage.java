package co.quadano.sdk.pojo;

/**
 * Data used by one app.
 */
public class AppUsage {
}
