package co.quadano.sdk;

/** The variable ids that the data-binding compiler would generate for the app's binding layouts. */
public class BR {
  /**
   * 0 stands for "every variable changed". These ids index DataBinderMapperImpl.BR_NAMES.
   */
  public static final int _all = 0;

  public static final int showcaseViewState = 1;

  public static final int tooltipViewState = 2;
}
