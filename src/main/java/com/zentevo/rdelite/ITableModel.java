package com.zentevo.rdelite;

/**
 * The table rows a device adapter binds to the device.
 */
public interface ITableModel
{
	int getRate();

	int getRowCount();

	Object getModelRowNode(int modelRowIndex);

	String getModelCellValue(Object rowNode, int column);
}
