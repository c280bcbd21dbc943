/*
 * Stand-in for the PLC comm library's setter of a STRING of at most quantity characters.
 */
package com.schneiderautomation.factorycast;

public class SetString extends SetRef
{
	private short quantity;
	private String value;

	public SetString(Server server)
	{
		super(server);
	}

	public void setQuantity(short maxLength)
	{
		quantity = maxLength;
	}

	public void setValue(String text)
	{
		value = text;
	}

	Object getValueToSend()
	{
		return value.length() > quantity ? value.substring(0, quantity) : value;
	}
}
