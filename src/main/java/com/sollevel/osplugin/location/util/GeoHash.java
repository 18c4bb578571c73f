package com.sollevel.osplugin.location.util;

/**
 * Geohash cells: the base-32 text naming a latitude/longitude box, longitude and latitude bits
 * interleaved (longitude first), 5 bits a character. A longer hash is a smaller box.
 */
public class GeoHash
{
    /**
     * A digit's value is its index here. The letters a, i, l and o are absent, so they never
     * appear in output and are rejected when parsing.
     */
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final WGS84Point mPoint;

    private GeoHash(WGS84Point point)
    {
        mPoint = point;
    }

    /** The hash of the given number of characters of the cell holding the point. */
    public static String getGeoHashString(double latitude, double longitude, int characters)
    {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder(characters);
        // Bit order starts with longitude, which the decoder below also assumes. Swapping it on
        // either side breaks round trips.
        boolean isLongitude = true;
        int bits = 0, value = 0;
        // A count of 0 or less returns an empty string.
        while (hash.length() < characters)
        {
            double[] range = isLongitude ? lon : lat;
            double coordinate = isLongitude ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            value <<= 1;
            // A coordinate exactly on the midpoint goes to the upper half, so 180 or 90 lands in
            // the topmost cell.
            if (coordinate >= mid)
            {
                value |= 1;
                range[0] = mid;
            }
            else
            {
                range[1] = mid;
            }
            isLongitude = !isLongitude;
            // Every 5 bits make one character. Example: 0,0 at one character gives bits 1,1,0,0,0
            // = 24, which is 's'.
            if (++bits == 5)
            {
                hash.append(BASE32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        return hash.toString();
    }

    /** The cell the hash names; its point is the cell's centre. */
    public static GeoHash fromGeohashString(String geohash)
    {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        boolean isLongitude = true;
        // Upper-case hashes are accepted through toLowerCase.
        for (char c : geohash.toLowerCase().toCharArray())
        {
            int value = BASE32.indexOf(c);
            if (value < 0)
            {
                throw new IllegalArgumentException("invalid geohash character: " + c);
            }
            // Most significant bit first, matching the order the encoder shifts bits in.
            for (int bit = 4; bit >= 0; bit--)
            {
                double[] range = isLongitude ? lon : lat;
                double mid = (range[0] + range[1]) / 2;
                if (((value >> bit) & 1) == 1)
                {
                    range[0] = mid;
                }
                else
                {
                    range[1] = mid;
                }
                isLongitude = !isLongitude;
            }
        }
        // Only the centre is kept; the cell's bounds are dropped.
        return new GeoHash(new WGS84Point((lat[0] + lat[1]) / 2, (lon[0] + lon[1]) / 2));
    }

    public WGS84Point getPoint()
    {
        return mPoint;
    }
}
