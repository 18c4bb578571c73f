package co.quadano.sdk.vpn;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Retries sending the session's feedback, or closes the rating sheet after too many failures.
 */
class SessionFeedbackRunnable implements Runnable {

    /**
     * Owning HomeVpn instance.
     */
    final HomeVpn homeVpn;

    /**
     * Count of failed attempts to send the feedback.
     */
    final int newErrorCount;

    /**
     * Session rating.
     */
    final float rating;

    /**
     * Comment while rating session.
     */
    final String comment;

    /**
     * Id of the rated session.
     */
    final String sessionId;

    /**
     * Initialize all variables
     *
     * @param homeVpn       owning HomeVpn instance
     * @param newErrorCount Count of failed attempts to rate session
     * @param rating        rating on session
     * @param comment       comment on a session.
     * @param sessionId     Session id
     */
    SessionFeedbackRunnable(HomeVpn homeVpn, int newErrorCount, float rating, String comment, String sessionId) {
        this.homeVpn = homeVpn;
        this.newErrorCount = newErrorCount;
        this.rating = rating;
        this.comment = comment;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        if (newErrorCount < 5) {
            // Below five failures the feedback is sent again, passing the count on so the next
            // failure can raise it.
            homeVpn.sendSessionFeedback(newErrorCount, rating, comment, sessionId);
        } else {
            // After five failures, collapses and hides the rating sheet and clears the progress
            // indicator so the user is not left waiting.
            homeVpn.sheetBehaviorRating.setState(BottomSheetBehavior.STATE_COLLAPSED);
            homeVpn.session_rating_bottom_sheet.setVisibility(View.GONE);
            homeVpn.hideProgress(homeVpn.getActivity());
        }
    }
}
