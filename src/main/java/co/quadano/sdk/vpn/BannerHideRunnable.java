package co.quadano.sdk.vpn;

import android.view.View;

/**
 * Hides the connected banner.
 */
class BannerHideRunnable implements Runnable {

    /**
     * Owning HomeVpn instance.
     */
    final HomeVpn homeVpn;

    /**
     * Create new instance of this class
     *
     * @param homeVpn owning HomeVpn instance
     */
    BannerHideRunnable(HomeVpn homeVpn) {
        this.homeVpn = homeVpn;
    }

    @Override
    public void run() {
        try {
            // The runnable may fire after the fragment has left its activity; with no activity the
            // banner is left alone.
            if (homeVpn.getActivity() != null) {
                if (homeVpn.connected_banner != null)
                    homeVpn.connected_banner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while hiding the banner is only logged, so a late callback cannot crash
            // the app.
            e.printStackTrace();
        }
    }
}
