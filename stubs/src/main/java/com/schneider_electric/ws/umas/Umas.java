/*
 * Stand-in for the PLC's web-service client: answers from the data dictionary of the stand-in
 * PLC, paging the browse a few symbols at a time.
 */
package com.schneider_electric.ws.umas;

import com.schneiderautomation.factorycast.StandInPlc;
import com.schneiderautomation.vars.SymbolItem;

import java.util.Vector;

public class Umas
{
	private static final int PAGE_SIZE = 3;

	/**
	 * Every host is answered by the in-process stand-in PLC.
	 */
	public void setBaseUrl(String baseUrl)
	{
	}

	/**
	 * @return the infos of the names the PLC knows
	 */
	public Vector<VariableInfos> GetVariablesInfos(Vector<String> names)
	{
		Vector<SymbolItem> symbols = StandInPlc.get().getDataDictionary();
		Vector<VariableInfos> infos = new Vector<VariableInfos>();
		for (int i = 0; i < symbols.size(); i++)
			if (names.contains(symbols.get(i).getName()))
				infos.add(new VariableInfos(symbols.get(i), i));
		return infos;
	}

	/**
	 * @param typeId 0xFFFF, every type, the only scope the stand-in serves
	 * @return a page of symbols from nextIndex, whose next index is 0 after the last page
	 */
	public ScopeInfos BrowseVariableScope(int typeId, long nextIndex)
	{
		Vector<SymbolItem> symbols = StandInPlc.get().getDataDictionary();
		int end = (int) Math.min(nextIndex + PAGE_SIZE, symbols.size());
		Vector<VarInfo> page = new Vector<VarInfo>();
		for (int i = (int) nextIndex; i < end; i++)
			page.add(new VarInfo(symbols.get(i).getName(), symbols.get(i).getDataType()));
		return new ScopeInfos(page, end == symbols.size() ? 0 : end);
	}
}
