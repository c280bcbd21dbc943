/*
 * Stand-in for the PLC comm library's address utilities.
 */
package com.schneiderautomation.factorycast.comm;

public interface UtilInterface
{
	/**
	 * @return the ids of the types a value at the address may have, the usual one first
	 */
	short[] getDataTypesFromAddress(String address) throws Exception;

	/**
	 * @return the addresses of quantity values of the type, one after another from the start
	 */
	String[] getAddressSeries(String startAddress, short idDataType, int quantity) throws Exception;

	/**
	 * @throws Exception when the address is invalid
	 */
	String normalizeAddress(String address) throws Exception;
}
