/*
 * Stand-in for the PLC itself, in process: its symbols come from standin-plc.txt in the stubs jar
 * (name;address, empty when unlocated;type;comment;read-only), and its memory, keyed by address or
 * by the name of an unlocated symbol, holds 0 or "" until written. Addresses are %M<n> bits,
 * %MW<n> words and the read-only inputs %I<n> and %IW<n>.
 */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.dt.DT;
import com.schneiderautomation.factorycast.comm.UtilInterface;
import com.schneiderautomation.namespace.NameSpace;
import com.schneiderautomation.vars.SymbolItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInPlc implements UtilInterface
{
	private static final Pattern ADDRESS = Pattern.compile("%(MW|M|IW|I)0*(\\d{1,5})");
	private static final short[] BIT_TYPES = {25, 1};
	private static final short[] WORD_TYPES = {4, 5, 22, 6, 7, 23, 8, 10, 9};
	private static StandInPlc plc;

	private final Vector<SymbolItem> dataDictionary = new Vector<SymbolItem>();
	private final NameSpace nameSpace = new NameSpace(this);
	private final Hashtable<String, Object> memory = new Hashtable<String, Object>();

	private StandInPlc()
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StandInPlc.class.getResourceAsStream("/standin-plc.txt"), StandardCharsets.UTF_8)))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] field = line.split(";", -1);
				short type = DT.toDT(field[2]);
				boolean located = field[1].length() > 0;
				SymbolItem symbol = new SymbolItem(field[0], field[1], dataDictionary.size(), type,
						(short) (type == 9 ? 16 : 0), (short) (located ? 1 : 2), Boolean.parseBoolean(field[4]), field[3]);
				dataDictionary.add(symbol);
				if (located)
					nameSpace.add(symbol);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized StandInPlc get()
	{
		if (plc == null)
			plc = new StandInPlc();
		return plc;
	}

	/**
	 * @return every symbol, located or not
	 */
	public Vector<SymbolItem> getDataDictionary()
	{
		return dataDictionary;
	}

	/**
	 * @return the located symbols
	 */
	public NameSpace getNameSpace()
	{
		return nameSpace;
	}

	public String normalizeAddress(String address) throws Exception
	{
		Matcher matcher = ADDRESS.matcher(address.trim().toUpperCase());
		if (!matcher.matches())
			throw new Exception("Invalid address " + address);
		return "%" + matcher.group(1) + matcher.group(2);
	}

	/**
	 * @return no type for an invalid address
	 */
	public short[] getDataTypesFromAddress(String address)
	{
		try
		{
			return normalizeAddress(address).startsWith("W", 2) ? WORD_TYPES.clone() : BIT_TYPES.clone();
		}
		catch (Exception e)
		{
			return new short[0];
		}
	}

	public String[] getAddressSeries(String startAddress, short idDataType, int quantity) throws Exception
	{
		Matcher matcher = ADDRESS.matcher(normalizeAddress(startAddress));
		matcher.matches();
		String area = matcher.group(1);
		int start = Integer.parseInt(matcher.group(2));
		int step = area.endsWith("W") ? DT.getNumRefs(idDataType) : 1;
		String[] series = new String[quantity];
		for (int i = 0; i < quantity; i++)
			series[i] = "%" + area + (start + i * step);
		return series;
	}

	/**
	 * @return the value at the address or symbol name: a String for a STRING, else a Double for a
	 *         REAL or a Long
	 */
	synchronized Object read(String addressOrName, short type) throws Exception
	{
		Object value = memory.get(key(addressOrName));
		if (type == 9)
			return value == null ? "" : value.toString();
		Number number = value instanceof Number ? (Number) value : Long.valueOf(0);
		return type == 8 ? (Object) number.doubleValue() : (Object) number.longValue();
	}

	synchronized void write(String addressOrName, Object value) throws Exception
	{
		String key = key(addressOrName);
		SymbolItem symbol = symbol(addressOrName);
		if (symbol != null ? symbol.isReadOnly() : nameSpace.isReadOnly(key, 1))
			throw new Exception(addressOrName + " is read-only");
		memory.put(key, value);
	}

	private String key(String addressOrName) throws Exception
	{
		SymbolItem symbol = symbol(addressOrName);
		if (symbol == null)
			return normalizeAddress(addressOrName);
		return symbol.getAddress().length() > 0 ? symbol.getAddress() : symbol.getName();
	}

	private SymbolItem symbol(String name)
	{
		for (SymbolItem symbol : dataDictionary)
			if (symbol.getName().equals(name))
				return symbol;
		return null;
	}
}
