/*
 * Stand-in for the PLC web service's description of a variable.
 */
package com.schneider_electric.ws.umas;

import com.schneiderautomation.vars.SymbolItem;

public class VariableInfos
{
	private String symbol;
	private String address;
	private Long offset;
	private Long typeID;
	private boolean status;

	public VariableInfos()
	{
	}

	/**
	 * The status is the symbol's read-only flag; an unlocated symbol has the address "UNLOCATED".
	 */
	VariableInfos(SymbolItem item, long index)
	{
		symbol = item.getName();
		address = item.getAddress().length() > 0 ? item.getAddress() : "UNLOCATED";
		offset = index;
		typeID = (long) item.getDataType();
		status = item.isReadOnly();
	}

	public String getSymbol()
	{
		return symbol;
	}

	public void setSymbol(String name)
	{
		symbol = name;
	}

	public Long getTypeID()
	{
		return typeID;
	}

	public void setTypeID(long id)
	{
		typeID = id;
	}

	public String getAddress()
	{
		return address;
	}

	public Long getOffset()
	{
		return offset;
	}

	public boolean getStatus()
	{
		return status;
	}
}
