/*
 * Stand-in for the PLC comm library's variable description: a symbol's name, address, type and
 * flags.
 */
package com.schneiderautomation.vars;

public class VarInfo
{
	private final String name;
	private final String address;
	private final int variableType;
	private final int dataType;
	private final short maxStrLen;
	private final short symbolType;
	private final boolean readOnly;
	private final String comment;

	/**
	 * @param id the PLC's id of the variable, not kept by the stand-in
	 * @param symbolType 1 located, 2 unlocated
	 * @param unit the last three texts are not kept by the stand-in
	 */
	public VarInfo(String name, String address, long id, int variableType, int dataType, short maxStrLen,
			short symbolType, boolean readOnly, String comment, String unit, String initValue, String userData)
	{
		this.name = name;
		this.address = address;
		this.variableType = variableType;
		this.dataType = dataType;
		this.maxStrLen = maxStrLen;
		this.symbolType = symbolType;
		this.readOnly = readOnly;
		this.comment = comment;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public int getVariableType()
	{
		return variableType;
	}

	public int getDataType()
	{
		return dataType;
	}

	public short getMaxStrLen()
	{
		return maxStrLen;
	}

	public short getSymbolType()
	{
		return symbolType;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public String getComment()
	{
		return comment;
	}
}
