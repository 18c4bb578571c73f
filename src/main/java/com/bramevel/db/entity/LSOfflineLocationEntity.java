package com.bramevel.db.entity;

/**
 * A map area saved for offline use: its key ("lat:long" of the centre), the name the user gave
 * it, centre, radius, spans and estimated size in MB.
 */
public class LSOfflineLocationEntity {
    /**
     * Built from the centre, so two areas saved with the same centre share one key.
     */
    private String key;
    private String name;
    private double centerLat;
    private double centerLong;
    private double radius;
    /**
     * The estimated size is in MB, not bytes.
     */
    private double size;
    private double spanLat;
    private double spanLong;

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public double getCenterLat() { return centerLat; }

    public void setCenterLat(double centerLat) { this.centerLat = centerLat; }

    public double getCenterLong() { return centerLong; }

    public void setCenterLong(double centerLong) { this.centerLong = centerLong; }

    public double getRadius() { return radius; }

    public void setRadius(double radius) { this.radius = radius; }

    public double getSize() { return size; }

    public void setSize(double size) { this.size = size; }

    public double getSpanLat() { return spanLat; }

    public void setSpanLat(double spanLat) { this.spanLat = spanLat; }

    public double getSpanLong() { return spanLong; }

    public void setSpanLong(double spanLong) { this.spanLong = spanLong; }
}
