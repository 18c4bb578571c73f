/*
 * Pairs a minimum threshold and unit with a score, and orders grades by score.
 */
package com.sollevel.data;

public class Grade implements Comparable<Grade>
{
	private float mMinThreshold;
	private int mScore;
	private ConnectionsProfilerXml.QosUnit mUnit;
	
	Grade(float minThreshold, int score, ConnectionsProfilerXml.QosUnit unit)
	{
		mMinThreshold = minThreshold;
		mScore = score;
		mUnit = unit;
	}
	public float getMinThreshold()
	{
		return mMinThreshold;
	}
	
	public int getMinScore()
	{
		return mScore;
	}
	
	public ConnectionsProfilerXml.QosUnit getUnit()
	{
		return mUnit;
	}
    
    @Override
    public int compareTo(Grade another) 
    {
        // Ordering looks only at mScore, so grades with equal scores compare as 0 whatever their
        // threshold or unit. equals is not overridden here, so this first check matches only the
        // same object.
        if (this.equals(another))
        {
            return 0;
        }
        else if (this.mScore < another.mScore)
        {
            return -1;
        }
        else if (this.mScore > another.mScore)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
	
}
