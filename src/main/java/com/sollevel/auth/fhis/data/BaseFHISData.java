/*
 * Empty abstract base for FHIS data holders such as FhisData.
 */
package com.sollevel.auth.fhis.data;

public abstract class BaseFHISData
{

	public BaseFHISData()
	{
		super();
	}

}
