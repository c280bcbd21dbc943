/*
 * Stand-in for the PLC web service's page of a variable browse.
 */
package com.schneider_electric.ws.umas;

import java.util.Vector;

public class ScopeInfos
{
	private final Vector<VarInfo> varInfos;
	private final Long nextIndex;

	ScopeInfos(Vector<VarInfo> varInfos, long nextIndex)
	{
		this.varInfos = varInfos;
		this.nextIndex = nextIndex;
	}

	public Vector<VarInfo> getVarInfos()
	{
		return varInfos;
	}

	public Long getnextIndex()
	{
		return nextIndex;
	}
}
