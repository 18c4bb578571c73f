/*
 * Loads the host FAQ entries from the server and shows them in a RecyclerView. A shimmer
 * placeholder runs while the request is pending, and an empty-state layout appears when the list
 * is empty. load sends the request, retries on failure and parses a successful reply with Gson. It
 * passes the list to loadService, which switches between the list and the empty layout on the UI
 * thread.
 */
package co.quadano.sdk.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.adapters.FAQAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.FAQObject;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class FAQListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    private ShimmerFrameLayout mShimmerViewContainer;
    private LinearLayout no_data_lay;
    ImageView iv_back;

    FAQAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_list);

        iv_back = (ImageView)findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.item_recycler_view);
        mShimmerViewContainer =(ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        no_data_lay = (LinearLayout) findViewById(R.id.no_data_lay);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        // The same font from the app assets is used for both the collapsed and the expanded
        // toolbar title.
        Typeface texFace = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
        collapsingToolbarLayout.setCollapsedTitleTypeface(texFace);
        collapsingToolbarLayout.setExpandedTitleTypeface(texFace);

        // The first attempt counts as 1.
        load(1);

        iv_back.setOnClickListener(view -> FAQListActivity.this.finish());
    }

    /**
     * retryCount caps the attempts at three: load(1) fails and calls load(2), which fails and
     * calls load(3), and a third failure stops there. The shimmer keeps running and no list is
     * shown. A 401 or 402 closes the activity instead of retrying.
     */
    private void load(int retryCount)
    {
        mShimmerViewContainer.startShimmer();

        JSONObject postData = new JSONObject();
        try {
            // The body always carries type "host"; a failure to add it is only logged.
            postData.put("type","host");
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
        NetworkTask task = new NetworkTask(FAQListActivity.this,requestBody,false, NetworkTask.POST);
        task.setCallbackListener((response,error) -> {
            if ((response != null) && (error == null)) {
                try {
                    mShimmerViewContainer.stopShimmer();
                    // The placeholder is hidden before parsing, so a parse failure leaves the
                    // screen without the shimmer and without a list.
                    mShimmerViewContainer.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    FAQObject[] list= gson.fromJson(response, FAQObject[].class);

                    loadService(new ArrayList<>(Arrays.asList(list)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else{
                if (error.getResponseCode()==401 || error.getResponseCode()==402) {
                    FAQListActivity.this.finish();
                } else {
                    if (retryCount < 3)
                        load(retryCount + 1);
                }
            }
        });
        task.execute("/FAQHostOptions");
    }

    private void loadService(ArrayList<FAQObject> faqObjectCollection)
    {
        // Run on the UI thread so the visibility and adapter changes happen there, whichever
        // thread delivers the callback.
        runOnUiThread(() -> {
            try
            {
                // An empty array shows the no-data layout and hides the list.
                if (faqObjectCollection.size() > 0) {
                    no_data_lay.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter = new FAQAdapter(faqObjectCollection, FAQListActivity.this);
                    // A new layout manager and adapter are set on each call.
                    recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
                    recyclerView.setAdapter(adapter);
                } else {
                    no_data_lay.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        });
    }
}
