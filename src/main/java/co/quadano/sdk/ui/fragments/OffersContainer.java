/*
 * Builds the offers screen from two fragments. getMain packs an Offers object and a session type
 * into the main fragment's arguments. getPopular hands a caller-built Bundle to the popular
 * fragment. The main fragment merges the offers and recommendation lists into one list for an
 * OffersPagerAdapter in a two-tab pager, and remembers the clicked tab in tabPos. On
 * pull-to-refresh it posts carrier and location data to "me/status" and rebuilds the adapter from
 * the reply's "offers" field. The popular fragment shows a list of Offer from its arguments in a
 * RecyclerView, or an error text when there is none.
 */
package co.quadano.sdk.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.OffersPagerAdapter;
import co.quadano.sdk.adapters.OffersPopularAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.pojo.Offers;
import co.quadano.sdk.pojo.Recommendation;
import co.quadano.sdk.ui.components.NoSwipeViewPager;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UI;

import com.daimajia.swipe.util.Attributes;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static factory for the two offer fragments. The fragment classes sit inside the private
 * Singleton holder, so code outside this class gets them through these methods.
 */
public class OffersContainer {

    /**
     * Stores the offers under "offers" and the session type under "sessionType". onCreateView
     * reads back these exact keys, so renaming a key on one side only leaves that field null or at
     * its default.
     */
    public static Fragment getMain(Offers offers, String sessionType) {

        Fragment fragment = new Singleton.main();
        Bundle bundle = new Bundle();
        bundle.putSerializable("offers", offers);
        bundle.putString("sessionType", sessionType);
        fragment.setArguments(bundle);

        return fragment;

    }

    /**
     * Passes the Bundle through unchanged. The popular fragment looks for a serializable list of
     * Offer under "Offers", with a capital O, and shows its empty-state text when that is absent.
     */
    public static Fragment getPopular(Bundle bundle) {

        Fragment fragment = new Singleton.popular();
        fragment.setArguments(bundle);

        return fragment;

    }

    /**
     * Holder for the two fragment classes; it keeps no state of its own.
     */
    private static class Singleton {

        public static class main extends Fragment {

            public ShareGApplication sharegApplication;
            public NoSwipeViewPager pager;
            public OffersPagerAdapter adapter;
            public ImageView back;
            public TextView noOffers;
            String sessionType;
            /**
             * Index of the last tab clicked, 0 or 1. Only the tab click listeners set it, not
             * onPageSelected. meStatus uses it to return to the popular tab after it rebuilds the
             * adapter.
             */
            private int tabPos = 0;
            public Offers offers;
            public SwipeRefreshLayout mSwipeRefreshLayout;
            public TextView view_trending, view_popular;
            TextView txtTitle;

            @Override
            public void onResume() {
                super.onResume();
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                View view = inflater.inflate(R.layout.shareg_offers_main, container, false);
                pager = (NoSwipeViewPager) view.findViewById(R.id.offers_pager);
                back = (ImageView) view.findViewById(R.id.iv_back);

                this.view_trending = (TextView) view.findViewById(R.id.offers_trending);
                this.view_popular = (TextView) view.findViewById(R.id.offers_popular);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.noOffers = (TextView) view.findViewById(R.id.no_data);

                // The global Constants.isChines flag picks the title language; the same flag picks
                // the empty-state text in the popular fragment.
                if (Constants.isChines) {
                    txtTitle.setText("折扣");
                } else {
                    txtTitle.setText("Offers");
                }

                // Without arguments, offers stays null and sessionType falls back to "data". The
                // pager then has no adapter until a refresh succeeds, and the tab clicks do
                // nothing because they check getAdapter first.
                this.offers = getArguments() != null ? (Offers) getArguments().getSerializable("offers") : null;
                this.sessionType = getArguments() != null ? getArguments().getString("sessionType") : "data";

                // The combined list is built only when both offers and its offers list exist.
                // Example: 3 offers and 2 recommendations give a list of 5 with the offers first.
                // With 0 and 0 the no-data text is shown.
                if (offers != null && offers.getOffers() != null) {
                    ArrayList<Offer> offers_list = new ArrayList<>();
                    offers_list.addAll(offers.getOffers());
                    // getRecommendation may be null; only getOffers is checked above.
                    if (offers.getRecommendation() != null)
                        offers_list.addAll(offers.getRecommendation());

                    ArrayList<Recommendation> items = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {

                        Offer offer = new Offer();
                        offer.setEventName(items.get(i).getEventName());
                        offer.setId(items.get(i).getId());
                        offer.setUnitPrice(items.get(i).getUnitPrice());
                        offers_list.add(offer);
                    }

                    adapter = new OffersPagerAdapter(getChildFragmentManager(),
                            1, offers_list, items);
                    pager.setAdapter(adapter);

                    if (offers_list.size() == 0)
                        noOffers.setVisibility(View.VISIBLE);

                    // The first tab is coloured active here because onPageSelected fires only on
                    // later page changes, not when the first adapter is set.
                    view_trending.setTextColor(getResources().getColor(R.color.green));
                }

                // Must be set before any refresh, since meStatus reads carrier and location from
                // it.
                sharegApplication = (ShareGApplication) getActivity().getApplication();
                mSwipeRefreshLayout = UI.initSwipeRefreshLayout(view);
                // Pull-to-refresh is what calls meStatus here; the spinner is stopped in the
                // network callback.
                mSwipeRefreshLayout.setOnRefreshListener(() -> meStatus());


                // A tab click moves the pager and records tabPos. The colour change comes from
                // onPageSelected, which runs when the current item actually changes.
                this.view_trending.setOnClickListener(v -> {
                    if (pager.getAdapter() != null) {
                        pager.setCurrentItem(0);
                        tabPos = 0;
                    }
                });

                this.view_popular.setOnClickListener(v -> {
                    if (pager.getAdapter() != null) {
                        pager.setCurrentItem(1);
                        tabPos = 1;
                    }
                });

                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Only positions 0 and 1 recolour the tabs; any other position leaves the
                        // colours as they are.
                        if (position == 0) {

                            view_trending.setTextColor(getResources().getColor(R.color.green));
                            view_popular.setTextColor(getResources().getColor(R.color.grey));

                        } else if (position == 1) {

                            view_popular.setTextColor(getResources().getColor(R.color.green));
                            view_trending.setTextColor(getResources().getColor(R.color.grey));
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Pops the back stack at once rather than scheduling it, so this fragment is
                // removed before the click handler returns.
                back.setOnClickListener(v -> getFragmentManager().popBackStackImmediate());

                return view;
            }

            /**
             * Posts a form body to "me/status" and refreshes the pager from the reply. The carrier
             * object holds "mnc" and "mcc" from getMncMcc. The location object holds "lat" and
             * "long" only when a location is known; otherwise an empty object is sent.
             */
            public void meStatus() {
                final Map<String, String> mnc_mcc = sharegApplication.getMncMcc(getActivity());
                final Location location = sharegApplication.getLocation();
                JSONObject mnc_mccObject = new JSONObject();
                JSONObject locationObject = new JSONObject();
                try {
                    // This inner catch takes any exception while reading the carrier map, such as
                    // a null map. A carrier failure therefore does not stop the location from
                    // being added.
                    try {
                        mnc_mccObject.put("mnc", mnc_mcc.get("mnc"));
                        mnc_mccObject.put("mcc", mnc_mcc.get("mcc"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (location != null) {
                        locationObject.put("lat", location.getLatitude());
                        locationObject.put("long", location.getLongitude());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("carrier", mnc_mccObject);
                    data.put("location", locationObject);
                    data.put("currentSessionID", "");
                    data.put("isInAppPurchase", "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The whole JSON object is serialised into a single form field, not split into one
                // field per key.
                RequestBody body = new FormEncodingBuilder().add("", data.toString()).build();

                // The callback is registered before execute starts the request. The path is given
                // only in execute, after setup.
                NetworkTask networkTask = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
                networkTask.setCallbackListener((result, error) -> {
                    // Returns when the fragment is no longer attached, because the later calls to
                    // getChildFragmentManager and getResources need an attached fragment.
                    if (getActivity() == null) {
                        return;
                    }

                    // Stops the spinner on every reply, success or error, as long as the fragment
                    // is still attached.
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);

                    // Only a non-null result with no error is parsed. A JSON error is printed and
                    // leaves the current adapter in place, and a reply without an "offers" key
                    // changes nothing.
                    if (result != null && error == null) {
                        try {
                            JSONObject payloadObject = new JSONObject(result.toString());
                            if (payloadObject.has("offers")) {

                                Log.d("OffersGet", payloadObject.getString("offers") + " d");

                                // Gson may return null here, and getOffers or getRecommendation
                                // may be null, so each list is checked before it is added.
                                offers = GsonUtils.getInstance().fromJson(payloadObject.getString("offers"), Offers.class);

                                ArrayList<Offer> offers_list = new ArrayList<>();
                                if (offers != null && offers.getOffers() != null)
                                    offers_list.addAll(offers.getOffers());
                                if (offers != null && offers.getRecommendation() != null)
                                    offers_list.addAll(offers.getRecommendation());

                                ArrayList<Recommendation> items = new ArrayList<>();

                                // Each refresh replaces the adapter, and ViewPager.setAdapter goes
                                // back to page 0. Example: the user is on the popular tab and
                                // refreshes; setAdapter shows page 0, then performClick calls
                                // setCurrentItem(1) and sets tabPos to 1 again.
                                adapter = new OffersPagerAdapter(getChildFragmentManager(),
                                        2, offers_list, items);
                                pager.setAdapter(adapter);
                                if (tabPos == 1) {
                                    view_popular.performClick();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                networkTask.execute("me/status");
            }
        }

        /**
         * Shows a vertical list of offers taken from its arguments; it makes no network calls of
         * its own.
         */
        public static class popular extends Fragment {

            public OffersPopularAdapter adapter;
            public RecyclerView recycler_view;
            public ArrayList<Offer> offers;
            public TextView text_error;
            private final String TAG = "ShareG Popular Offers";

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.shareg_data_plan, container, false);

                recycler_view = view.findViewById(R.id.recycler_view);
                text_error = view.findViewById(R.id.text_error);

                // Tells RecyclerView that adapter changes do not change its own size, so it can
                // skip asking the parent for a new layout.
                recycler_view.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recycler_view.setLayoutManager(mLayoutManager);

                // Null arguments or a missing "Offers" key leave offers null, which leads to the
                // empty-state branch below.
                this.offers = getArguments() != null ? (ArrayList<Offer>) getArguments().getSerializable("Offers") : null;

                if (this.offers != null && !this.offers.isEmpty()) {
                    adapter = new OffersPopularAdapter(getActivity(), offers);
                    // In the swipe library's Single mode, at most one list row can be swiped open
                    // at a time.
                    adapter.setMode(Attributes.Mode.Single);
                    recycler_view.setAdapter(adapter);
                    text_error.setVisibility(View.GONE);
                } else {
                    // In the empty state the RecyclerView gets no adapter and only the message in
                    // the flag's language is shown.
                    if (Constants.isChines) {
                        text_error.setText("没有受欢迎的优惠");
                    } else {
                        text_error.setText("No popular offers");
                    }
                    text_error.setVisibility(View.VISIBLE);
                }

                return view;
            }

        }
    }
}
