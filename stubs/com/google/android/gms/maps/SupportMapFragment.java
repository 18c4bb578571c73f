// Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served by Maven Central): a fragment holding
// a MapView; getMapAsync hands over its GoogleMap once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (mapView != null) deliver();
    }

    private void deliver() {
        MapView view = mapView;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        view.post(() -> {
            for (OnMapReadyCallback c : callbacks) c.onMapReady(view.getMap());
        });
    }
}
