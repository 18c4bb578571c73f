/*
 * Callback interface carrying one Boolean flag to onShowCaseDisplay.
 */
package co.quadano.sdk.utils;

public interface ShowCaseDisplayListener {
    public void onShowCaseDisplay(Boolean isDsiplayShowCase);
}
