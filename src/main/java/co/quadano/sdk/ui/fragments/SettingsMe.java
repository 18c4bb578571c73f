package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.stripe.UI.ManageCardsFragment;

/**
 * The older "Me" settings page; its invite-friends row opens InviteFriendsActivity and its card row the
 * card manager. Other screens press those rows through the static views while the page is shown.
 */
public class SettingsMe {

    public static class Singleton {

        public static final class mInstance extends Fragment {
            /**
             * Both views are set only between onCreateView and onDestroyView and are null outside
             * that window. Callers must check before pressing them.
             */
            public static View invite_friends;
            public static View card_details_lay;

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.settings_me, container, false);
                invite_friends = view.findViewById(R.id.invite_friends);
                invite_friends.setOnClickListener(v -> startActivity(new Intent(getActivity(), InviteFriendsActivity.class)));
                card_details_lay = view.findViewById(R.id.card_details_lay);
                // The card manager is added over the main container with back stack name
                // "settings", so back returns here. commitAllowingStateLoss lets a tap commit even
                // after state is saved.
                card_details_lay.setOnClickListener(v -> ((ShareGApplication) requireActivity().getApplication()).getChildFragmentManager()
                        .beginTransaction().add(R.id.shareg_main_container, new ManageCardsFragment()).addToBackStack("settings").commitAllowingStateLoss());
                return view;
            }

            @Override
            public void onDestroyView() {
                // Cleared so the statics do not hold the destroyed views.
                invite_friends = null;
                card_details_lay = null;
                super.onDestroyView();
            }
        }
    }
}
