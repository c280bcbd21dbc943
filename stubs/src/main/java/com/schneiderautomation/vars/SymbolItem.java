/*
 * Stand-in for the PLC comm library's symbol of the PLC's namespace.
 */
package com.schneiderautomation.vars;

public class SymbolItem extends VarInfo
{
	public SymbolItem(String name, String address, long id, int dataType, short maxStrLen, short symbolType,
			boolean readOnly, String comment)
	{
		super(name, address, id, 0, dataType, maxStrLen, symbolType, readOnly, comment, null, null, null);
	}

	public String getComments()
	{
		return getComment();
	}
}
