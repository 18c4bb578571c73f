/*
 * Fragment holding the hotspot list, a count line, a nearby-address line and an offline message
 * with an image. setContext must run before onCreateView, since it creates the adapter that
 * onCreateView attaches to the RecyclerView and that setGetDirectionListener configures.
 * updateDataSet and setOfflineMsg switch between the list and the offline views, each showing one
 * group and hiding the other.
 */
package com.bramevel.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.LSHotspot;
import com.bramevel.ui.R;
import com.bramevel.ui.adapter.RecyclerViewAdapter;
import com.bramevel.ui.util.DividerItemDecoration;

import java.util.List;

public class UpperFragment extends Fragment {
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private TextView mHotspotText;
    private TextView mOfflineMsg;
    private ImageView mErrorImage;
    private TextView mNearByHsfContext;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upper_frag, container, false);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mHotspotText = view.findViewById(R.id.hotspot_count_text);
        mNearByHsfContext = view.findViewById(R.id.hotspot_near);
        mOfflineMsg = view.findViewById(R.id.offline_msg);
        mErrorImage = view.findViewById(R.id.offline_image);
        // mAdapter comes from setContext; if that was not called first, the list gets no adapter.
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Function to be called when fragment is visible to user
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void setGetDirectionListener(RecyclerViewAdapter.ILocationInfoHandler handler) {
        mAdapter.setGetDirectionListener(handler);
    }

    /**
     * Shows the given hotspots in the list and hides the offline views
     */
    public void updateDataSet(List<LSHotspot> hotspots, Location location) {
        // Returns without change when the fragment is detached or hotspots is null, leaving the
        // current list and views as they are.
        if (getActivity() == null || !isAdded()) return;
        if (hotspots == null) return;
        // Each null check lets this run before onCreateView has found the views; the adapter still
        // gets the data if setContext created it.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        if (mAdapter != null) {
            mAdapter.updateDataSet(hotspots, location);
        }
        if (mOfflineMsg != null) {
            mOfflineMsg.setVisibility(View.GONE);
        }
        if (mErrorImage != null) {
            mErrorImage.setVisibility(View.GONE);
        }

    }

    public void updateSize(int size) {
        // Negative sizes are ignored; mHotspotText must already have been found by onCreateView.
        if (getActivity() == null || !isAdded() || size < 0) return;
        String msg = getString(R.string.ls_hotspots_placeholder);
        // For size 5 the text is "5 " followed by the ls_hotspots_placeholder string.
        mHotspotText.setText(String.format("%d ", size) + msg);
    }

    public void updateNearbyHotspotContext(String address) {
        // No null check here, so the view must have been created first.
        mNearByHsfContext.setText(address);
    }

    /**
     * Hides the list and shows the given offline message
     */
    public void setOfflineMsg(String msg) {
        // The reverse of updateDataSet: hides the list, shows the message and image, and skips any
        // view not yet created.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (mOfflineMsg != null) {
            mOfflineMsg.setVisibility(View.VISIBLE);
            mOfflineMsg.setText(msg);
        }
        if (mErrorImage != null) {
            mErrorImage.setVisibility(View.VISIBLE);
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
        // Each call builds a fresh, empty adapter with no click handler set.
        mAdapter = new RecyclerViewAdapter(mContext);
    }

    public void onTouchEvent(MotionEvent event) {
        // Passes touch events on to the list; valid only after onCreateView.
        mRecyclerView.onTouchEvent(event);
    }
}
