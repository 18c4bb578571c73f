/*
 * Holds a snapshot of battery state, converting raw Android BatteryManager health and plug codes
 * into the nested enums, either on construction or through the setters. The object is mutable:
 * each setter replaces one field, and the power-save flag is set independently of the other
 * values.
 */
package com.sollevel.util;

import android.os.BatteryManager;

public class BatteryStatus {

	private float mBatteryPercent;
	private boolean mIsCharging = false;
	private BatteryHealth mBatteryHealth;
	private ChargeType mChargeType;
	private int mTemperature;
	private int mVoltageLevel;
	private boolean mIsPowerSaveModeEnabled = false;
	
	public enum BatteryHealth {
		
		BATTERY_HEALTH_UNKNOWN,
		BATTERY_HEALTH_GOOD,
		BATTERY_HEALTH_OVERHEAT,
		BATTERY_HEALTH_DEAD,
		BATTERY_HEALTH_OVER_VOLTAGE,
		BATTERY_HEALTH_UNSPECIFIED_FAILURE,
		BATTERY_HEALTH_COLD
	}
	
	public enum ChargeType {
		
		BATTERY_PLUGGED_AC,
		BATTERY_PLUGGED_USB,
		BATTERY_PLUGGED_WIRELESS,
		BATTERY_PLUGGED_STATUS_UNKNOWN
	}
	
	/**
	 * Leaves percent, temperature and voltage at 0, charging and power save false, and health and
	 * charge type null until they are set.
	 */
	public BatteryStatus() {
		
	}

	/**
	 * Only the power-save flag is set here; health and charge type stay null.
	 */
	public BatteryStatus(boolean powerSaveMode) {
		
		mIsPowerSaveModeEnabled = powerSaveMode;
	}
	
	/**
	 * healthCode and chargeCode are raw BatteryManager constants, and they go through the same
	 * mapping the setters use.
	 */
	public BatteryStatus(boolean isCharging, float percentage, int healthCode,
			             int temperature, int voltage, int chargeCode) {
		
		mIsCharging = isCharging;
		mBatteryPercent = percentage;
		mBatteryHealth = getBatteryHealth(healthCode);
		mTemperature = temperature;
		mVoltageLevel = voltage;
		mChargeType = getChargeType(chargeCode);
	}
	
	public boolean isCharging() {
		return mIsCharging;
	}

	public float getBatteryPercent() {
		return mBatteryPercent;
	}

	public BatteryHealth getBatteryHealth() {
		return mBatteryHealth;
	}

	public int getTemperature() {
		return mTemperature;
	}

	public int getVoltageLevel() {
		return mVoltageLevel;
	}

	public ChargeType getChargeType() {
		return mChargeType;
	}
	
	public boolean isPowerSaveModeEnabled() {
		
		return mIsPowerSaveModeEnabled;
	}
	
	public void setBatteryPercent(float percent) {
		
		mBatteryPercent = percent;
	}
	
	public void setIsCharging(boolean isCharging) {
		
		mIsCharging = isCharging;
	}
	
	/**
	 * Takes a raw BatteryManager health code, not an enum value; codes with no match become
	 * BATTERY_HEALTH_UNKNOWN.
	 */
	public void setBatteryHealth(int healthCode) {
		
		mBatteryHealth = getBatteryHealth(healthCode);
	}
	
	public void setTemperature(int temp) {
		
		mTemperature = temp;
	}
	
	public void setVoltageLevel(int voltage) {
		
		mVoltageLevel = voltage;
	}
	
	public void setChargeType(int chargeTypeCode) {
		
		mChargeType = getChargeType(chargeTypeCode);
	}
	
	public void setPowerSaveMode(boolean isPowerSaveMode) {
		
		mIsPowerSaveModeEnabled = isPowerSaveMode;
	}
	
	
	private  BatteryHealth getBatteryHealth(int health) {
		
		switch(health) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			return BatteryHealth.BATTERY_HEALTH_COLD;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			return BatteryHealth.BATTERY_HEALTH_DEAD;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			return BatteryHealth.BATTERY_HEALTH_GOOD;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			return BatteryHealth.BATTERY_HEALTH_UNKNOWN;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			return BatteryHealth.BATTERY_HEALTH_OVERHEAT;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			return BatteryHealth.BATTERY_HEALTH_OVER_VOLTAGE;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			return BatteryHealth.BATTERY_HEALTH_UNSPECIFIED_FAILURE;
		// Any code not listed above falls back to unknown rather than throwing.
		default:
			return BatteryHealth.BATTERY_HEALTH_UNKNOWN;
		}
	}

	private ChargeType getChargeType(int chargeTypeCode) {
		
		switch(chargeTypeCode) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			return ChargeType.BATTERY_PLUGGED_AC;
		case BatteryManager.BATTERY_PLUGGED_USB:
			return ChargeType.BATTERY_PLUGGED_USB;
		case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			return ChargeType.BATTERY_PLUGGED_WIRELESS;
		// Any other plug code, including 0, which the platform reports when the device runs on
		// battery, maps to BATTERY_PLUGGED_STATUS_UNKNOWN.
		default:
			return ChargeType.BATTERY_PLUGGED_STATUS_UNKNOWN;
		}
	}

}
