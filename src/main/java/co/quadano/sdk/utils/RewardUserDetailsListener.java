/*
 * Callback interface passing one Boolean flag to onUpdateUserDetails.
 */
package co.quadano.sdk.utils;

public interface RewardUserDetailsListener {
    public void onUpdateUserDetails(Boolean updateUserDetails);
}
