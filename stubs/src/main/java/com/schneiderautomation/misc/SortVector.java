/*
 * Stand-in for the PLC comm library's vector sorted on demand by a Compare.
 */
package com.schneiderautomation.misc;

import java.util.Vector;

public class SortVector extends Vector<Object>
{
	private static final long serialVersionUID = 1L;
	private final Compare compare;

	public SortVector(Compare compare)
	{
		this.compare = compare;
	}

	public void sort()
	{
		sort((lhs, rhs) -> compare.lessThan(lhs, rhs) ? -1 : compare.lessThan(rhs, lhs) ? 1 : 0);
	}
}
