/*
 * Stand-in for the PLC comm library's monitor: a value at an address or symbol name, read at each
 * poll while registered, with the property events "value", "registered", "subscribed" and
 * "subscribeStatus" (empty when the read succeeds, else the error).
 */
package com.schneiderautomation.factorycast;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class MonitorRef
{
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private final Adaptor adaptor;
	private String address;
	private short datatype;
	private short quantity = 1;
	private boolean registered;
	private boolean subscribed;
	private String subscribeStatus;
	private Object value;

	MonitorRef(Adaptor adaptor, short datatype)
	{
		this.adaptor = adaptor;
		this.datatype = datatype;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.removePropertyChangeListener(listener);
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public short getDatatype()
	{
		return datatype;
	}

	void setDatatypeId(short id)
	{
		datatype = id;
	}

	public short getQuantity()
	{
		return quantity;
	}

	public void setQuantity(short quantity)
	{
		this.quantity = quantity;
	}

	public boolean isRegistered()
	{
		return registered;
	}

	public boolean isSubscribed()
	{
		return subscribed;
	}

	Object getMonitoredValue()
	{
		return value;
	}

	public void register()
	{
		adaptor.add(this);
		registered = true;
		listeners.firePropertyChange("registered", false, true);
	}

	/**
	 * Forgets the value and status, so the next registration reports them afresh.
	 */
	public void deregister()
	{
		adaptor.remove(this);
		registered = false;
		listeners.firePropertyChange("registered", true, false);
		setSubscribed(false);
		subscribeStatus = null;
		value = null;
	}

	/**
	 * The value is given before the status, so a row shows its value once its status is OK.
	 */
	void poll(Server server)
	{
		try
		{
			Object newValue = server.getPlc().read(address, datatype);
			Object oldValue = value;
			value = newValue;
			listeners.firePropertyChange("value", oldValue, newValue);
			setSubscribed(true);
			setSubscribeStatus("");
		}
		catch (Exception e)
		{
			setSubscribed(false);
			setSubscribeStatus(e.getMessage());
		}
	}

	private void setSubscribed(boolean isSubscribed)
	{
		boolean old = subscribed;
		subscribed = isSubscribed;
		listeners.firePropertyChange("subscribed", old, isSubscribed);
	}

	private void setSubscribeStatus(String status)
	{
		String old = subscribeStatus;
		subscribeStatus = status;
		listeners.firePropertyChange("subscribeStatus", old, status);
	}
}
