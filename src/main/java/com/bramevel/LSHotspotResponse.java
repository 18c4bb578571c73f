package com.bramevel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A search result: either clusters or single hotspots, as getResponseType says.
 */
public class LSHotspotResponse {
    public enum HotspotResponseType {
        @SerializedName("Cluster") CLUSTER,
        @SerializedName("Hotspot") HOTSPOT
    }

    @SerializedName("ResponseType")
    private HotspotResponseType responseType = HotspotResponseType.HOTSPOT;
    @SerializedName("Clusters")
    private List<LSCluster> clusters = new ArrayList<>();
    @SerializedName("Hotspots")
    private List<LSHotspot> hotspots = new ArrayList<>();

    public HotspotResponseType getResponseType() {
        return responseType;
    }

    public List<LSCluster> getClusters() {
        return clusters;
    }

    public List<LSHotspot> getHotspots() {
        return hotspots;
    }

    public void setHotspots(LSHotspot[] hotspots) {
        // Setting hotspots also forces the type to HOTSPOT so that readers switch to this list.
        // The array is copied into a list that can grow.
        this.responseType = HotspotResponseType.HOTSPOT;
        this.hotspots = new ArrayList<>(Arrays.asList(hotspots));
    }
}
