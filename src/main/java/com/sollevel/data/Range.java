/*
 * Pairs a type string with a minimum score so that a list of ranges can be ordered by score.
 */
package com.sollevel.data;

public class Range implements Comparable<Range>
{
    private String mType;
    private int mMinScore;

    public Range (String type, int itemCost)
    {
        mType = type;
        mMinScore = itemCost;
    }

    public String getRangeValue()
    {
        return mType;
    }

    public int getMinimumScore()
    {
        return mMinScore;
    }

    /**
     * Orders by mMinScore alone. For example, 5 against 10 gives -1, and equal scores give 0
     * whatever the types are.
     */
    public int compareTo(Range r0) {
        if (equals(r0))
            return 0;
        else if (mMinScore < r0.mMinScore)
            return -1;
        else if (mMinScore > r0.mMinScore)
            return 1;
        return 0;
    }
}
