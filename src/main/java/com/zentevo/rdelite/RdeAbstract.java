package com.zentevo.rdelite;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Table editor: the viewer plus an edit panel for the selected row, the default table, the PLC
 * address field and the write password.
 */
public abstract class RdeAbstract extends RdvAbstract
{
	protected Object editPanel;

	public RdeAbstract(Applet applet)
	{
		super(applet);
	}

	public RdeAbstract(String language)
	{
		super(language);
	}

	public RdeAbstract(boolean withGui, String language)
	{
		super(withGui, language);
	}

	/**
	 * A data set without tables gets the default table of getMaxLine() empty rows.
	 */
	protected Object getDataSet()
	{
		Object dataSet = super.getDataSet();
		if (dataSet != null && getDOMCount(dataSet, "table") == 0)
		{
			Object table = createTag(dataSet, "table");
			setDOMText(createTag(table, "name"), m_defaultName);
			setDOMText(createTag(table, "rate"), m_defaultRate);
			setDOMText(createTag(table, "header"), getDefaultHeaderFile());
			for (int i = 0; i < getMaxLine(); i++)
				createTag(table, "data");
		}
		return dataSet;
	}

	/**
	 * Shows the table selected in the tree once the tables are loaded.
	 */
	protected void loadRdt(int index)
	{
		super.loadRdt(index);
		if (withGui && getSelectedItem(treeView) != null)
			treeNodeSelected(getSelectedItem(treeView));
	}

	protected void createEditPanel(Object modelNode)
	{
		if (editPanel != null)
			return;
		try
		{
			editPanel = parse("/" + getDefaultEditionFile());
			add(getParent(tableView), editPanel);
		}
		catch (IOException e)
		{
			message(e);
		}
	}

	/**
	 * @return the edit panel's component named as the column, or null
	 */
	protected Object getEditNode(int column)
	{
		String type = getColumnType(column);
		return editPanel == null || type == null ? null : find(editPanel, type);
	}

	protected boolean isEditPanelVisible()
	{
		return editPanel != null && getBoolean(editPanel, "visible");
	}

	public void rowSelected()
	{
		super.rowSelected();
		editSelectedRow();
	}

	/**
	 * A table shown also shows the row it selects in the edit panel.
	 */
	public void treeNodeSelected(Object treeNode)
	{
		super.treeNodeSelected(treeNode);
		editSelectedRow();
	}

	private void editSelectedRow()
	{
		int row = getSelectedIndex(tableView);
		if (editPanel != null && row >= 0)
			rowToEdit(row);
	}

	public void xulApply()
	{
		int row = getSelectedIndex(tableView);
		if (row >= 0 && checkValues())
			rowToWrite(row);
	}

	/**
	 * Text "host", "host:port" or "host:archive": the tables are loaded again from that host.
	 */
	public void execTcpAddress(Object field)
	{
		String text = getString(field, "text").trim();
		int colon = text.indexOf(':');
		m_host = colon < 0 ? text : text.substring(0, colon);
		if (m_host.length() == 0)
			m_host = "localhost";
		if (colon >= 0)
		{
			String rest = text.substring(colon + 1);
			if (rest.matches("\\d+"))
				m_port = Integer.parseInt(rest);
			else
				m_rdtZipFile = rest;
		}
		try
		{
			m_url = new URL(applet == null && m_host.equals("localhost") ? "file:./" : "http://" + m_host + ":" + m_port + "/");
		}
		catch (MalformedURLException e)
		{
			message(e);
			return;
		}
		dataSetNode = getDataSet();
		loadRdt(0);
		setTcpAddress(applet);
	}

	/**
	 * @return true when the password is the first line of the host's password file
	 * @throws Exception when the password file cannot be read
	 */
	protected boolean verifyPassword(String host, String password) throws Exception
	{
		URL url = new URL(m_url, getPasswordFile(host).replaceFirst("^/", ""));
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream())))
		{
			return password.equals(reader.readLine());
		}
	}

	protected abstract boolean checkValues();

	protected abstract String getPasswordFile(String host);

	protected abstract int getMaxLine();

	protected abstract void rowToEdit(int row);

	protected abstract void rowToWrite(int row);
}
