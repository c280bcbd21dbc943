/*
 * Stand-in for the PLC comm library's namespace: the located symbols of the stand-in PLC.
 */
package com.schneiderautomation.namespace;

import com.schneiderautomation.factorycast.comm.UtilInterface;
import com.schneiderautomation.vars.SymbolItem;

import java.util.Enumeration;
import java.util.Vector;

public class NameSpace implements VarLookupInterface
{
	private final Vector<SymbolItem> symbols = new Vector<SymbolItem>();
	private final UtilInterface util;

	public NameSpace(UtilInterface util)
	{
		this.util = util;
	}

	public void add(SymbolItem symbol)
	{
		symbols.add(symbol);
	}

	public SymbolItem get(String name)
	{
		for (SymbolItem symbol : symbols)
			if (symbol.getName().equals(name))
				return symbol;
		return null;
	}

	/**
	 * Inputs are read-only, and so are the words of a read-only symbol.
	 */
	public boolean isReadOnly(String address, int numRefs) throws Exception
	{
		String[] words = util.getAddressSeries(address, (short) 22, numRefs);
		if (words[0].startsWith("%I"))
			return true;
		for (SymbolItem symbol : symbols)
			for (String word : words)
				if (symbol.isReadOnly() && symbol.getAddress().equals(word))
					return true;
		return false;
	}

	public Enumeration<SymbolItem> getSymbols()
	{
		return symbols.elements();
	}
}
