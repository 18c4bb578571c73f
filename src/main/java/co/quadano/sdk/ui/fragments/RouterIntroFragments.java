package co.quadano.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;

/**
 * One page of the router set-up intros: three pages for a home router, four for a WPA-Enterprise
 * one, each a text.
 */
public class RouterIntroFragments extends Fragment {
    /**
     * The arguments key that holds the page's string resource id.
     */
    private static final String TEXT = "text";

    /**
     * The text id travels in the arguments, so a page rebuilt by the system keeps its text.
     */
    private static RouterIntroFragments page(int text) {
        RouterIntroFragments fragment = new RouterIntroFragments();
        Bundle args = new Bundle();
        args.putInt(TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment getFirst() {
        return page(R.string.router_intro_first);
    }

    public static Fragment getSecond() {
        return page(R.string.router_intro_second);
    }

    public static Fragment getThird() {
        return page(R.string.router_intro_third);
    }

    /**
     * The WPA-Enterprise set has four pages, the home router set three.
     */
    public static Fragment getWPAFirst() {
        return page(R.string.router_intro_wpa_first);
    }

    public static Fragment getWPASecond() {
        return page(R.string.router_intro_wpa_second);
    }

    public static Fragment getWPAThird() {
        return page(R.string.router_intro_wpa_third);
    }

    public static Fragment getWPAFourth() {
        return page(R.string.router_intro_wpa_fourth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.router_intro_page, container, false);
        TextView text = view.findViewById(R.id.intro_text);
        // requireArguments throws for a page not built through page(); only the factories above
        // build one.
        text.setText(requireArguments().getInt(TEXT));
        return view;
    }
}
