/*
 * Stand-in for the PLC web service's browsed variable: its name and type id.
 */
package com.schneider_electric.ws.umas;

public class VarInfo
{
	private final String varName;
	private final Long varTypeId;

	VarInfo(String varName, long varTypeId)
	{
		this.varName = varName;
		this.varTypeId = varTypeId;
	}

	public String getvarName()
	{
		return varName;
	}

	public Long getvarTypeId()
	{
		return varTypeId;
	}
}
