/*
 * Battery event built by one of two constructors, with mUpdateType recording which one was used:
 * STATUS_UPDATE for the full set of charging and battery readings, POWER_SAVE_MODE for the
 * power-save flag alone. Getters for fields that the chosen constructor did not set return Java
 * defaults, false or zero, so readers should check getUpdateType first.
 */
package com.sollevel.events;

public class OMBatteryStatusEvent extends OMEvent
{
    private boolean mIsCharging;
    private boolean mIsPowerSaveModeEnabled;
    private float mBatteryPercent;
    private int mBatteryHealth;
    private int mTemperature;
    private int mVoltageLevel;
    private int mChargeType;

    private final BatteryStatusUpdateType mUpdateType;

    public enum BatteryStatusUpdateType { STATUS_UPDATE, POWER_SAVE_MODE }

    /**
     * Sets every reading except the power-save flag, which stays false; chargeType is the fourth
     * argument, coming before temperature and voltageLevel.
     */
    public OMBatteryStatusEvent(boolean isCharging, float batteryPercent, int batteryHealth,
                                int chargeType, int temperature, int voltageLevel)
    {
        mIsCharging = isCharging;
        mBatteryPercent = batteryPercent;
        mBatteryHealth = batteryHealth;
        mTemperature = temperature;
        mVoltageLevel = voltageLevel;
        mChargeType = chargeType;
        mUpdateType = BatteryStatusUpdateType.STATUS_UPDATE;
    }

    /**
     * Sets only the power-save flag; for example, getBatteryPercent then returns 0.0, isCharging
     * returns false and getTemperature returns 0.
     */
    public OMBatteryStatusEvent(boolean isPowerSaveModeEnabled)
    {
        mIsPowerSaveModeEnabled = isPowerSaveModeEnabled;
        mUpdateType = BatteryStatusUpdateType.POWER_SAVE_MODE;
    }

    public boolean isCharging()
    {
        return mIsCharging;
    }
    public boolean isPowerSaveModeEnabled()
    {
        return mIsPowerSaveModeEnabled;
    }
    public float getBatteryPercent()
    {
        return mBatteryPercent;
    }
    public int getBatteryHealth()
    {
        return mBatteryHealth;
    }
    public int getTemperature() 
    {
        return mTemperature;
    }
    public int getVoltageLevel() 
    {
        return mVoltageLevel;
    }
    public int getChargeType()
    {
        return mChargeType;
    }
    public BatteryStatusUpdateType getUpdateType()
    {
        return mUpdateType;
    }
}
