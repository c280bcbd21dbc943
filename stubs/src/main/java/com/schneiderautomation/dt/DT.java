/*
 * Stand-in for the PLC comm library's data type table: ids 0-25, their names, sizes and signs.
 */
package com.schneiderautomation.dt;

public final class DT
{
	public static final String[] typeNames = {
		"UNDEFINED", "BOOL", "SINT", "USINT", "INT", "UINT", "DINT", "UDINT", "REAL", "STRING",
		"TIME", "LREAL", "LINT", "ULINT", "DATE", "TOD", "DT", "ANY", "ARRAY", "STRUCT",
		"DDT", "BYTE", "WORD", "DWORD", "LWORD", "EBOOL"};

	/** Bits each type takes in the PLC memory. */
	static final int[] BITS = {
		16, 1, 8, 8, 16, 16, 32, 32, 32, 8,
		32, 64, 64, 64, 32, 32, 64, 16, 16, 16,
		16, 8, 16, 32, 64, 1};

	private DT()
	{
	}

	/**
	 * @return the id of the type name, ignoring case; 0 when unknown
	 */
	public static short toDT(String name)
	{
		for (short id = 0; id < typeNames.length; id++)
			if (typeNames[id].equalsIgnoreCase(name))
				return id;
		return 0;
	}

	/**
	 * Every type of the stand-in PLC is held as a number, or a string, under its own id.
	 */
	public static short getNumericDataType(short id)
	{
		return id;
	}

	/**
	 * @return the 16-bit words a value of the type takes
	 */
	public static int getNumRefs(short id)
	{
		return Math.max(1, BITS[id] / 16);
	}

	static boolean isSigned(short id)
	{
		return id == 0 || id == 2 || id == 4 || id == 6 || id == 10 || id == 12;
	}
}
