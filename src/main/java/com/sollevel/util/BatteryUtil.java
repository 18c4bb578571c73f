/*
 * Keeps one shared BatteryStatus up to date from battery status events, once init has subscribed a
 * receiver.
 */
package com.sollevel.util;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMBatteryStatusEvent;
import com.sollevel.receiver.OMEventReceiver;

public class BatteryUtil {
	
	private final static String TAG = "OM.BatteryUtil";
	private static BatteryStatusReceiver mStatusReceiver;
	/**
	 * One instance is mutated in place, so a reference obtained from getCurrentBatteryStatus also
	 * reflects later events. Before init or the first event, it holds the constructor defaults.
	 */
	private static BatteryStatus mCurrentBatteryStatus = new BatteryStatus();
		
	public static void init() {
		
		mStatusReceiver = new BatteryStatusReceiver();
		EventCenter.getInstance().subscribe(OMBatteryStatusEvent.class, mStatusReceiver);
	}
	
	public static BatteryStatus getCurrentBatteryStatus() {
		
		return mCurrentBatteryStatus;
	}
	
	private static class BatteryStatusReceiver extends OMEventReceiver<OMBatteryStatusEvent> {

		@Override
		public void onEvent(OMBatteryStatusEvent event) {
			
			// Full status updates leave the power-save flag alone, and power-save updates touch
			// nothing else; any other update type is ignored.
			if (event.getUpdateType() == OMBatteryStatusEvent.BatteryStatusUpdateType.STATUS_UPDATE) {
				updateCurrentStatus(event);
			}
			else if (event.getUpdateType() == OMBatteryStatusEvent.BatteryStatusUpdateType.POWER_SAVE_MODE) {
				mCurrentBatteryStatus.setPowerSaveMode(event.isPowerSaveModeEnabled());
			}
		}
		
		private void updateCurrentStatus(OMBatteryStatusEvent event) {
			
            mCurrentBatteryStatus.setBatteryHealth(event.getBatteryHealth());
            mCurrentBatteryStatus.setBatteryPercent(event.getBatteryPercent());
            mCurrentBatteryStatus.setChargeType(event.getChargeType());
            mCurrentBatteryStatus.setIsCharging(event.isCharging());
            mCurrentBatteryStatus.setTemperature(event.getTemperature());
            mCurrentBatteryStatus.setVoltageLevel(event.getVoltageLevel());
		}

	}
}
