package com.sollevel.usage;

import android.content.Context;

import com.sollevel.R;

/**
 * Picks one unit (B, KB, MB, GB) for a chart's byte values, the largest that keeps the biggest
 * value at 1 or more, and converts the values to it.
 */
public class ScaleHelper
{
    /**
     * FACTORS and UNITS are parallel: index i of one belongs to index i of the other.
     */
    private static final long[] FACTORS = {1L, 1024L, 1048576L, 1073741824L};
    private static final int[] UNITS = {R.string.bite, R.string.kilobyte, R.string.megabyte, R.string.gigabyte};

    private final Context mContext;

    public ScaleHelper(Context context)
    {
        mContext = context;
    }

    public String getScaleForData(double[][] data)
    {
        double max = 0;
        for (double[] row : data)
            for (double value : row)
                max = Math.max(max, value);

        int unit = 0;
        // Example: a largest value of 1,500,000 reaches 1024 and 1048576 but not 1073741824, so
        // MB. Empty data, or no value of at least 1, gives B.
        for (int i = 0; i < FACTORS.length; i++)
            if (max >= FACTORS[i])
                unit = i;
        return mContext.getString(UNITS[unit]);
    }

    /** The values divided by the unit's size; an unknown unit leaves them as bytes. */
    public double[][] doConversion(double[][] data, String scale)
    {
        long factor = 1;
        // Matched by the localized unit text, so scale must come from getScaleForData under the
        // same locale.
        for (int i = 0; i < UNITS.length; i++)
            if (mContext.getString(UNITS[i]).equals(scale))
                factor = FACTORS[i];

        double[][] result = new double[data.length][];
        for (int i = 0; i < data.length; i++)
        {
            result[i] = new double[data[i].length];
            for (int j = 0; j < data[i].length; j++)
                result[i][j] = data[i][j] / factor;
        }
        return result;
    }
}
