package com.sollevel.data;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A list of network records.
 */
@SuppressWarnings("serial")
public class IpassNwRecordList extends ArrayList<IpassNwRecord> {
    private boolean mExclusive = false;
    private long  mLastAccessTime;

    public void updateAccessTime() {
        mLastAccessTime = System.currentTimeMillis();
    }

    public long getLastAccessTime() {
        return mLastAccessTime;
    }
    
    /**
     * Check whether the list is exclusive
     * 
     * @return true if it is exclusive
     */
    public boolean isExclusive() {
        return mExclusive;
    }
    
    /**
     * Set whether the list is exclusive
     * 
     * @param bSet true if it is exclusive
     */
    public void setExclusive(boolean bSet) {
        mExclusive = bSet;
    }

    /**
     * Create a clone of the Network records. 
     *
     * @return IpassNwRecordList
     */
    @Override
    public IpassNwRecordList clone()
    {
        // The copy is deep. Each record is cloned, and null entries are dropped, so the copy can
        // be shorter than the source.
        IpassNwRecordList destinationList = new IpassNwRecordList(); 
                
        destinationList.mLastAccessTime = mLastAccessTime;
        destinationList.mExclusive = mExclusive;
        
        ListIterator<IpassNwRecord> nwIt = this.listIterator();
        
        if(nwIt != null)
        {
            while(nwIt.hasNext())
            {
                IpassNwRecord record = nwIt.next();
                if(record != null)
                {
                    destinationList.add(record.clone());
                }        
            }
        }        
        return destinationList;        
    }
}
