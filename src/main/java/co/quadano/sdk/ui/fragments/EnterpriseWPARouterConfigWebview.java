package co.quadano.sdk.ui.fragments;

/**
 * The router admin page opened from a WPA-Enterprise hotspot's details: the same page as for a
 * home hotspot.
 */
public class EnterpriseWPARouterConfigWebview extends RouterConfigWebview {
}
