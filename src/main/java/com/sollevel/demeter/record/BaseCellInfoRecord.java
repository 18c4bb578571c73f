package com.sollevel.demeter.record;

/**
 * Base of the per-technology cell records (GSM, LTE, WCDMA, CDMA): a timestamp plus the cell's
 * identity and signal sub-records, which each subclass holds and writes.
 */
public abstract class BaseCellInfoRecord extends Record
{
	public BaseCellInfoRecord(Builder builder)
	{
		super(builder);
	}

	/**
	 * Narrows build() so that every cell builder returns a BaseCellInfoRecord.
	 */
	public static abstract class Builder extends Record.Builder
	{
		@Override
		public abstract BaseCellInfoRecord build();
	}
}
