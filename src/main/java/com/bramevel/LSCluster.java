package com.bramevel;

import com.google.gson.annotations.SerializedName;

/**
 * One cell of a cluster search: how many hotspots it holds, their centre and, for a cell of one,
 * that hotspot.
 */
public class LSCluster {
    /**
     * Gson maps these fields by their JSON names, so the Java names can change but the annotations
     * must match the server.
     */
    @SerializedName("Size")
    private int size;
    @SerializedName("Centroid")
    private Centroid centroid;
    /**
     * Meant for a cell of one; for a larger cell use the centroid.
     */
    @SerializedName("Hotspot")
    private LSHotspot hotspot;

    public int getSize() {
        return size;
    }

    public Centroid getCentroid() {
        return centroid;
    }

    public LSHotspot getHotspot() {
        return hotspot;
    }

    public static class Centroid {
        @SerializedName("Latitude")
        private double latitude;
        @SerializedName("Longitude")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
