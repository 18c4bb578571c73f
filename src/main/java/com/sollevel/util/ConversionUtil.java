package com.sollevel.util;

public class ConversionUtil {
	
	/**
	 * The mapped range is 45 dB wide, from -100 up to -55 dBm.
	 */
	private static final int  MIN_RSSI = -100;
    private static final int  MAX_RSSI = MIN_RSSI+45;
    private static final int	PERCENTAGE_LEVELS = 100;
    
    //Maps the range -100dBm to -55dBm linearly onto the percentage levels; any value at or above -55dBm gives
    //the top level and any value at or below -100dBm gives 0
    public static int convertWifiDbmToPercentage(int rssi){
    	return calculateSignalLevel(rssi, PERCENTAGE_LEVELS);
    }
    
    /**
     * Returns 0 to numLevels-1. Example: -70 dBm with 100 levels gives (30/45)*100 = 66.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = numLevels;
            return (int) ((float) (rssi - MIN_RSSI) / inputRange * outputRange);
        }
    }
}
