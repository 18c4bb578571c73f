/*
 * Event carrying one ButtonTapped enum value that the constructor stores and getButtonTapped
 * returns; the field is package-private and not final.
 */
package com.sollevel.events;

public class OMButtonTappedEvent extends OMEvent
{
	ButtonTapped mBtnTapped;
	
	public OMButtonTappedEvent(ButtonTapped btnTapped)
	{
		mBtnTapped = btnTapped;
		
	}
	
	public ButtonTapped getButtonTapped()
	{
		return mBtnTapped;
	}
	public static enum ButtonTapped
	{
		DONT_NOTIFY,
		SNOOZE,
		SENDLOG,
		USAGEMETER,
		MANUAL_PROFILE_UPDTATE,
		VERIFY_NOW_BUTTON,
		SPEED_TEST,
		SPEED_TEST_START,
		SPEED_TEST_CANCEL,
		SPEED_TEST_RESTART,
		TAKE_A_TOUR,
		HOTSPOT_FINDER
	}
}
