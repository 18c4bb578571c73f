package co.quadano.sdk.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.pojo.Recommendation;
import co.quadano.sdk.ui.fragments.OffersContainer;

import java.util.ArrayList;

/**
 * The two pages of the offers screen: trending (the recommendations) and popular (the offers).
 * behavior is the FragmentStatePagerAdapter behaviour.
 */
public class OffersPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Offer> offers;
    private final ArrayList<Recommendation> recommendations;

    public OffersPagerAdapter(FragmentManager fm, int behavior, ArrayList<Offer> offers, ArrayList<Recommendation> recommendations) {
        super(fm, behavior);
        this.offers = offers;
        this.recommendations = recommendations;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        if (position == 0) {
            bundle.putSerializable("Recommendations", recommendations);
            Fragment fragment = new trending();
            fragment.setArguments(bundle);
            return fragment;
        }
        bundle.putSerializable("Offers", offers);
        return OffersContainer.getPopular(bundle);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * The trending page: the recommendations, or "No trending offers".
     */
    public static class trending extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.shareg_data_plan, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            TextView textError = view.findViewById(R.id.text_error);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            ArrayList<Recommendation> items = getArguments() != null ? (ArrayList<Recommendation>) getArguments().getSerializable("Recommendations") : null;
            if (items != null && !items.isEmpty()) {
                recyclerView.setAdapter(new OffersTrendingAdapter(getActivity(), items));
                textError.setVisibility(View.GONE);
            } else {
                textError.setText("No trending offers");
                textError.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
