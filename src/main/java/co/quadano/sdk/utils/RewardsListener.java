/*
 * Callback interface that hands one RewardsData object to its implementer.
 */
package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.RewardsData;

public interface RewardsListener {
    public void onSelectReward(RewardsData rewardsData);
}
