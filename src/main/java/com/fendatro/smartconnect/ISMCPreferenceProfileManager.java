package com.fendatro.smartconnect;

import java.util.ArrayList;

/**
 * Interface for preference profile manager
 */
public interface ISMCPreferenceProfileManager {
    /**
     * To get all the available preference profiles
     */
    ArrayList<ISMCPreferenceProfile> getPreferenceProfiles();

    /**
     * To get the current active preference profile
     */
    ISMCPreferenceProfile getActive();

    /**
     * To set a preference profile as active
     * @param profile the target profile object
     * @return true if the operation is successful, false other wise
     */
    boolean setActive(ISMCPreferenceProfile profile);

    /**
     * To see if the active profile can be modified.
     */
    boolean getAllowModifyFlag();
}
