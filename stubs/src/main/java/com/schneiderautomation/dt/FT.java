/*
 * Stand-in for the PLC comm library's display formats: formats a PLC value for a row and parses
 * what the user types back into a value of the row's type.
 */
package com.schneiderautomation.dt;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

public final class FT
{
	public static final String[] fmtNames = {
		"", "Boolean", "Decimal", "Hexadecimal", "Binary", "Real", "ASCII", "Time", "Date"};

	private FT()
	{
	}

	/**
	 * @return the id of the format name, ignoring case; 0 when unknown
	 */
	public static int toFT(String name)
	{
		for (int id = 0; id < fmtNames.length; id++)
			if (fmtNames[id].equalsIgnoreCase(name))
				return id;
		return 0;
	}

	/**
	 * @return the value in the format; "" for no value
	 */
	public static String formatValue(Number value, int format, short type)
	{
		if (value == null)
			return "";
		long bits = value.longValue();
		if (DT.BITS[type] < 64)
			bits &= (1L << DT.BITS[type]) - 1;
		switch (format)
		{
			case 1: return value.longValue() != 0 ? "1" : "0";
			case 3: return "16#" + Long.toHexString(bits).toUpperCase();
			case 4: return "2#" + Long.toBinaryString(bits);
			case 5: return String.valueOf(value.doubleValue());
			case 6:
				StringBuilder text = new StringBuilder();
				for (int shift = Math.max(8, DT.BITS[type]) - 8; shift >= 0; shift -= 8)
					text.append((char) ((bits >> shift) & 0xFF));
				return "'" + text + "'";
			case 7: return "T#" + value.longValue() + "ms";
			case 8:
				LocalDateTime time = LocalDateTime.ofEpochSecond(value.longValue(), 0, ZoneOffset.UTC);
				return type == 14 ? time.toLocalDate().toString() : type == 15 ? time.toLocalTime().toString() : time.toString();
			default: return type == 8 ? String.valueOf(value.doubleValue()) : String.valueOf(value.longValue());
		}
	}

	/**
	 * @return the value the text gives in the format, or null when it does not fit the type
	 * @throws NumberFormatException when the text is no number of the format
	 */
	public static Number parseValue(String text, int format, short type)
	{
		text = text.trim();
		if (format == 5 || (type == 8 && format != 6))
		{
			double real = Double.parseDouble(text);
			return Double.isInfinite(real) || Math.abs(real) > Float.MAX_VALUE ? null : (Number) real;
		}
		long value;
		try
		{
			switch (format)
			{
				case 1: value = text.equals("1") || text.equalsIgnoreCase("true") ? 1
						: text.equals("0") || text.equalsIgnoreCase("false") ? 0 : Long.parseLong(text); break;
				case 3: value = Long.parseLong(text.startsWith("16#") ? text.substring(3) : text, 16); break;
				case 4: value = Long.parseLong(text.startsWith("2#") ? text.substring(2) : text, 2); break;
				case 6:
					value = 0;
					for (char c : text.replaceAll("^'|'$", "").toCharArray())
						value = (value << 8) | (c & 0xFF);
					break;
				case 7: value = Long.parseLong(text.replaceAll("(?i)^T#|ms$", "")); break;
				case 8:
					value = type == 14 ? LocalDate.parse(text).toEpochDay() * 86400
						: type == 15 ? LocalTime.parse(text).toSecondOfDay()
						: LocalDateTime.parse(text).toEpochSecond(ZoneOffset.UTC);
					break;
				default: value = Long.parseLong(text);
			}
		}
		catch (DateTimeParseException e)
		{
			return null;
		}
		int bits = DT.BITS[type];
		if (bits == 64)
			return value;
		// A hexadecimal, binary or ASCII text gives the raw bits, which a signed type reads back
		// as negative.
		if ((format == 3 || format == 4 || format == 6) && DT.isSigned(type) && value >= 0 && value >> bits == 0)
			value = value << (64 - bits) >> (64 - bits);
		long min = DT.isSigned(type) ? -(1L << (bits - 1)) : 0;
		long max = DT.isSigned(type) ? (1L << (bits - 1)) - 1 : (1L << bits) - 1;
		return value < min || value > max ? null : (Number) value;
	}
}
