/*
 * Stand-in for the PLC comm library's adaptor of a CommBean: the monitors registered for polling.
 */
package com.schneiderautomation.factorycast;

import java.util.Vector;

public class Adaptor
{
	private final Vector<MonitorRef> monitors = new Vector<MonitorRef>();

	void add(MonitorRef monitor)
	{
		monitors.add(monitor);
	}

	void remove(MonitorRef monitor)
	{
		monitors.remove(monitor);
	}

	void poll(Server server)
	{
		for (Object monitor : monitors.toArray())
			((MonitorRef) monitor).poll(server);
	}
}
