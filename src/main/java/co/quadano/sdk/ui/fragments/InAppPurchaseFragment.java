/*
 * Fetches credit packs with a POST to creditpacks/getByType, flattens each section into a header
 * row followed by its packs, and shows them in a three-column grid whose spans come from
 * InAppPurchaseFragmentSpanSizeLookup. The adapter and the lookup share the items list, which
 * loadPacks refills in place and announces with notifyDataSetChanged. A tap on a pack goes through
 * packListener to pay, which subclasses can override. The static payByCard hands the pack and a
 * one-shot receipt callback to ShareGApplication before showing the card sheet.
 */
package co.quadano.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.InAppPurchaseAdapter;
import co.quadano.sdk.databinding.InAppPurchaseMainBinding;
import co.quadano.sdk.network.NetworkTaskAuthAPI;
import co.quadano.sdk.pojo.InAppPurchaseDatas;
import co.quadano.sdk.pojo.InAppPurchaseHeader;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.stripe.UI.StripeWithGooglePayFragment;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.InAppPurchaseListItems;
import co.quadano.sdk.utils.InAppPurchasePackListener;
import co.quadano.sdk.utils.UserInterface;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

/**
 * The older prepaid tab: the credit packs sold once (creditpacks/getByType PackLTE2020) in a grid of
 * three columns, a chosen pack paid by card.
 */
public class InAppPurchaseFragment extends Fragment {

    /**
     * Package-private so the span lookup can ask it for view types and widths; it is set before
     * the grid lays out any row.
     */
    InAppPurchaseAdapter adapter;
    private InAppPurchaseMainBinding binding;
    /**
     * The same list instance the adapter holds; it is final, so loads clear and refill it rather
     * than replace it.
     */
    private final ArrayList<InAppPurchaseListItems> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InAppPurchaseMainBinding.inflate(inflater, container, false);
        binding.footerLay.setVisibility(View.GONE);
        binding.proTip.setVisibility(View.GONE);
        // The 3 columns here must match the full-width span of 3 in the lookup.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new InAppPurchaseFragmentSpanSizeLookup(this));
        binding.recyclerView.setLayoutManager(layoutManager);
        // packListener is initialized with the instance, so it is already set here even though it
        // is declared further down.
        adapter = new InAppPurchaseAdapter(getActivity(), items, -1, packListener);
        binding.recyclerView.setAdapter(adapter);
        loadPacks();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void loadPacks() {
        binding.shimmerViewContainer.startShimmer();
        // The request body only names the pack type to fetch.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"type\":\"PackLTE2020\"}");
        NetworkTaskAuthAPI task = new NetworkTaskAuthAPI("creditpacks/getByType", getContext(), body, false, 2);
        task.setCallbackListener((response, error) -> {
            if (binding == null) return;
            binding.shimmerViewContainer.stopShimmer();
            binding.shimmerViewContainer.setVisibility(View.GONE);
            // On failure the grid simply stays empty; no message is shown.
            if (response == null || error != null) return;
            try {
                // Cleared first so that a repeated load replaces the rows instead of appending to
                // them.
                items.clear();
                for (InAppPurchaseDatas section : GsonUtils.getInstance().fromJson(response, InAppPurchaseDatas[].class)) {
                    // A section without packs is dropped entirely, its header included.
                    if (section.getInAppPurchasePackItems() == null || section.getInAppPurchasePackItems().isEmpty()) continue;
                    // A section with packs but no title adds its packs without a header row.
                    if (section.getTitle() != null) items.add(new InAppPurchaseHeader(section.getTitle(), section.getSubTitle()));
                    items.addAll(section.getInAppPurchasePackItems());
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        task.execute();
    }

    /**
     * The position is ignored; only the tapped item is paid.
     */
    private final InAppPurchasePackListener packListener = (pos, item) -> pay(item);

    /**
     * Pays the chosen pack by card.
     */
    protected void pay(InAppPurchasePackItems item) {
        payByCard(this, item);
    }

    /**
     * Shows the card payment sheet for [item] over [host]; the charge is reported there as a toast.
     */
    public static void payByCard(Fragment host, InAppPurchasePackItems item) {
        // The pack and the receipt callback are handed over through static fields of
        // ShareGApplication, not through arguments to the sheet.
        ShareGApplication.selectedPurchasePack = item;
        ShareGApplication.paymentReceipt = charge -> {
            // Both fields are cleared before anything else, so the callback acts once and the next
            // purchase starts without a stale pack.
            ShareGApplication.paymentReceipt = null;
            ShareGApplication.selectedPurchasePack = null;
            // Only a charge that exists and is marked paid counts; otherwise the card error's
            // message is shown, or "Payment failed" when there is no error.
            if (charge.getCharge() != null && charge.getCharge().getPaid()) {
                UserInterface.Companion.showToast(host.getContext(), "Purchase completed");
                UserInterface.Companion.onRefreshBalance();
            } else {
                UserInterface.Companion.showToast(host.getContext(), charge.getStripeError() != null ? charge.getStripeError().getErrorMsg() : "Payment failed");
            }
        };
        StripeWithGooglePayFragment payment = new StripeWithGooglePayFragment();
        // Not cancelable, so a Back press or an outside tap cannot dismiss the sheet mid-payment.
        payment.setCancelable(false);
        payment.show(host.getChildFragmentManager(), null);
    }
}
