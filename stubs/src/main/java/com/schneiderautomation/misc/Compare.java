/*
 * Stand-in for the PLC comm library's ordering of a SortVector.
 */
package com.schneiderautomation.misc;

public interface Compare
{
	boolean lessThan(Object lhs, Object rhs);
}
