package com.fendatro.smartconnect.location;

import com.sollevel.util.ActivityDetectionUtil;

/**
 * SMCMotionManager is a class responsible to return motion status of the devices
 * dependent on the data available from api's in activity detection util.
 *
 */
public class SMCMotionManager {

    /**
     * return current motion status of the device.
     *
     * @return
     *  true if the device is moving else false.
     */
    public static boolean isMoving () {
        // Delegates directly. No state is kept here, so each call reflects ActivityDetectionUtil
        // at that moment.
        return ActivityDetectionUtil.isMoving();
    }
}
