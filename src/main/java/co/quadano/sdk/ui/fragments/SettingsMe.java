package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;

/**
 * The older "Me" settings page; its invite-friends row opens InviteFriendsActivity. Other screens
 * press that row through the static view while the page is shown.
 */
public class SettingsMe {

    public static class Singleton {

        public static final class mInstance extends Fragment {
            public static View invite_friends;

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.settings_me, container, false);
                invite_friends = view.findViewById(R.id.invite_friends);
                invite_friends.setOnClickListener(v -> startActivity(new Intent(getActivity(), InviteFriendsActivity.class)));
                return view;
            }

            @Override
            public void onDestroyView() {
                invite_friends = null;
                super.onDestroyView();
            }
        }
    }
}
