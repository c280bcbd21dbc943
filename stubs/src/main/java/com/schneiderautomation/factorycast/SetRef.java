/*
 * Stand-in for the PLC comm library's setter: writes a value at an address or symbol name of the
 * PLC of a server.
 */
package com.schneiderautomation.factorycast;

public abstract class SetRef
{
	private final Server server;
	private String address;

	SetRef(Server server)
	{
		this.server = server;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	abstract Object getValueToSend();

	/**
	 * @throws Exception when not connected, or the address is invalid or read-only
	 */
	public void sendValues() throws Exception
	{
		server.getPlc().write(address, getValueToSend());
	}
}
