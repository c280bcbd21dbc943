package com.zentevo.rdelite;

/**
 * What a device adapter shows: status messages, dialogs, statistics and cell values.
 */
public interface IView
{
	void message(String s);

	void messageDialog(String s);

	void displayStats(String stat1, String stat2, String stat3);

	void setViewCellValue(int rowIndex, int columnIndex, String value);

	/**
	 * @return the value as the row displays it
	 */
	String getGoodFormat(int row, String value) throws Exception;
}
