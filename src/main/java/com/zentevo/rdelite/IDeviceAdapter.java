package com.zentevo.rdelite;

/**
 * Binds a table model to a device and shows its live values in a view.
 */
public interface IDeviceAdapter
{
	void init() throws Exception;

	void setRate(int rate);

	void start() throws Exception;

	void stop();

	void dispose();

	void setModel(ITableModel aTableModel);

	void setView(IView aView);

	/**
	 * Writes the value to the device at the row.
	 */
	void write(Object row, String aValue) throws Exception;

	boolean isStarted();

	boolean isReady();

	boolean isTypeReadonly(String aType);
}
