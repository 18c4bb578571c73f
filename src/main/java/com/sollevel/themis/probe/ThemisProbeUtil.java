package com.sollevel.themis.probe;

import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class ThemisProbeUtil
{
    /**
     * Returns true if obj is one of eles in c, using equalsIgnoreCase() for the comparison, so
     * the case may differ.
     *
     * @param c the collection
     * @param obj the object
     * @return true if obj is found in c
     */
    private static boolean contains(Collection<String> c, String obj)
    {
        Iterator<String> iter = c.iterator();
        // A null obj matches only a null element. Otherwise a null element never matches, since
        // equalsIgnoreCase(null) is false.
        if (obj == null)
        {
            while (iter.hasNext())
                if (iter.next() == null)
                return true;
        }
        else
        {
            while (iter.hasNext())
                if (obj.equalsIgnoreCase(iter.next()))
                return true;
        }
        return false;
    }

    /**
     * Keep only the elements in c1 that are also in c2, ignoring case in comparisons. Returns
     * true if this collection was modified. The ordering is maintained.
     *
     * @param c1 the first collection to compare.
     * @param c2 the second collection to compare.
     * @return true if any elements from c1 were removed.
     */
    private static boolean retainAll(Collection<String> c1, Collection<String> c2)
    {
        // Removes through the iterator, so c1 must support removal. The list built in
        // hasOverlappingBssids does.
        boolean modified = false;
        Iterator<String> iter = c1.iterator();
        while (iter.hasNext())
        {
            if (!contains(c2, iter.next()))
            {
                iter.remove();
                modified = true;
            }
        }
        return modified;
    }
    
    /**
     * Utility to help us compare two networks: they are the same if the current network has a
     * bssid that is also one of the profile network's bssids.
     *
     * @param currentBssids the bssids for the current network
     * @param profileBssids the bssids for the profile network
     * @return true if this network and profile are the same network
     */
    static boolean hasOverlappingBssids(Collection<String> currentBssids, Collection<String> profileBssids)
    {
        boolean b = false;
        // A null collection on either side gives false rather than an exception.
        if (currentBssids != null && profileBssids != null)
        {
            List<String> currentStrippedBssids = new ArrayList<String>();
            // Strip the current BSSIDs and compare them with the profile BSSIDs
            for (String bssid : currentBssids)
            {
                // Only the current BSSIDs are stripped; profileBssids are compared as given,
                // ignoring case, so they must already be in stripped form.
                String strippedBssid = StringUtil.stripBssid(bssid);
                // Entries that strip to null or empty are dropped so they cannot match.
                if (!StringUtil.isNullOrEmpty(strippedBssid))
                    currentStrippedBssids.add(strippedBssid);
            }
            // Works on the local copy, so the caller's currentBssids is never modified.
            retainAll(currentStrippedBssids, profileBssids);
            if (currentStrippedBssids.size() > 0)
            {
                b = true;
            }
        }
        return b;
    }

}
