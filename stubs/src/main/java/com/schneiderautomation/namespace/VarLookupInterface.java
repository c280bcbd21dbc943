/*
 * Stand-in for the PLC comm library's symbol lookup.
 */
package com.schneiderautomation.namespace;

import com.schneiderautomation.vars.VarInfo;

import java.util.Enumeration;

public interface VarLookupInterface
{
	/**
	 * @return the symbol of that name, or null
	 */
	VarInfo get(String name);

	/**
	 * @return true when the numRefs words from the address may not be written
	 */
	boolean isReadOnly(String address, int numRefs) throws Exception;

	Enumeration<? extends VarInfo> getSymbols();
}
