package co.quadano.sdk.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * One entry point for the two legal screens of the walkthrough: the privacy policy (true) or the
 * terms of service (false).
 */
public class TermsAndConditionsAndPrivacyPolicy {

    public static Fragment getInstance(boolean isPrivacyPolicy) {
        return isPrivacyPolicy ? PrivacyPolicy.getInstance() : TermsAndConditions.getInstance();
    }
}
