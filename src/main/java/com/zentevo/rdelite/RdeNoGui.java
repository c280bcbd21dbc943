/*
 * Headless subclass of RdeAbstract. The constructor records a host plus an FTP login and password,
 * and the two FTP getters return those values. Every other hook either answers with a fixed value
 * (empty paths, a -1 line limit, unit id "1", no conversion) or does nothing, so no editing state
 * is kept.
 */
package com.zentevo.rdelite;

/**
 * <B>RdeNoGui</B> etend la classe <b>RdeAbstract</B> sans interface graphique
 */

public class RdeNoGui extends RdeAbstract 
{
	String login;
	String password;
	
	/**
	 * The parent constructor receives false and null first, and m_host is assigned only after it,
	 * so the host given here is the one left in place.
	 */
	public RdeNoGui(String host, String login, String password)
	{
		super(false,null);
		m_host = host;
		this.login = login;
		this.password = password;
	}
	protected boolean checkValues()
	{
		return true;
	}
	
	public String getHttpRoot(String host)
	{
		return "";
	}
	
	public String getDefaultRootRdt(String host)
	{
		return "";
	}
		
	protected String getPasswordFile(String host)
	{
		return "";
	}
	
	protected int getMaxLine()
	{
		return -1;
	}
	
    protected boolean convert(String host, int port)
    {
    	return false;
    }
    
    protected String getFtpLogin()
    {
    	return login;
    }
    
    public String getGoodFormat(int i, String nativeValue) throws Exception
    {
    	return nativeValue;
    }
    
    protected String getFtpPassword()
    {
    	return password;
    }
    
	protected String getFtpRoot() 
	{
		return "";
	}
	public String getDefaultUnitId()
	{
		return "1";
	}
	
	protected void setEditValue(Object node, int column, String value)
	{
		
	}
	
	protected String getEditValue(int column)
	{
		return null;
	}
	
	protected void rowToEdit(int row) 
	{}
	
	protected void rowToWrite(int row)
	{}
}
