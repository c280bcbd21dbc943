/*
 * Stand-in for the PLC comm library's monitor of a STRING.
 */
package com.schneiderautomation.factorycast;

public class MonitorString extends MonitorRef
{
	public MonitorString(Adaptor adaptor)
	{
		super(adaptor, (short) 9);
	}
}
