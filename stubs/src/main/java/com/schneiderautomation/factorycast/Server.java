/*
 * Stand-in for the PLC comm library's server of a CommBean: the connection to the stand-in PLC and
 * its services.
 */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.factorycast.comm.UtilInterface;

public class Server
{
	private volatile boolean connected;

	void setConnected(boolean isConnected)
	{
		connected = isConnected;
	}

	/**
	 * @throws Exception when not connected
	 */
	StandInPlc getPlc() throws Exception
	{
		if (!connected)
			throw new Exception("Not connected to the PLC");
		return StandInPlc.get();
	}

	public UtilInterface getUtil()
	{
		return StandInPlc.get();
	}

	/** The stand-in PLC serves its data dictionary. */
	public boolean isDataDictionaryEnabled()
	{
		return true;
	}

	/** The stand-in PLC never runs in debug mode. */
	public boolean isDebugModeEnabled()
	{
		return false;
	}
}
