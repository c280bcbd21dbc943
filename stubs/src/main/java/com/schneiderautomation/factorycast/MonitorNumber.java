/*
 * Stand-in for the PLC comm library's monitor of a number of a given type.
 */
package com.schneiderautomation.factorycast;

public class MonitorNumber extends MonitorRef
{
	public MonitorNumber(Adaptor adaptor)
	{
		super(adaptor, (short) 0);
	}

	public void setDatatype(short id)
	{
		setDatatypeId(id);
	}

	public Number getValue()
	{
		return (Number) getMonitoredValue();
	}
}
