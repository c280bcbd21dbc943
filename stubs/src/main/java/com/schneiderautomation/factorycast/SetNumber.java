/*
 * Stand-in for the PLC comm library's setter of a number.
 */
package com.schneiderautomation.factorycast;

public class SetNumber extends SetRef
{
	private Number value;

	public SetNumber(Server server)
	{
		super(server);
	}

	/**
	 * The stand-in PLC keeps the number as given; the type is applied when it is read.
	 */
	public void setDatatype(short id)
	{
	}

	public void setValue(Number number)
	{
		value = number;
	}

	Object getValueToSend()
	{
		return value;
	}
}
