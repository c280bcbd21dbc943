package com.zentevo.rde.sacomm;

import com.schneider_electric.ws.umas.Umas;
import com.schneider_electric.ws.umas.VariableInfos;
import com.schneiderautomation.dt.DT;
import com.schneiderautomation.dt.FT;
import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.comm.UtilInterface;
import com.schneiderautomation.misc.GlobalConfig;
import com.schneiderautomation.namespace.NameSpace;
import com.schneiderautomation.vars.VarInfo;
import com.zentevo.rde.sacomm.lookup.VarSelect;
import com.zentevo.rde.sacomm.lookup.VarSelectEvent;
import com.zentevo.rde.sacomm.lookup.VarSelectOwner;
import com.zentevo.rdelite.RdeAbstract;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Vector;

import thinlet.FrameLauncher;

/**
 * RDE client based on SACOMM API
 */
public class Rde extends RdeAbstract implements VarSelectOwner
{
  // set serial version UID
  private static final long serialVersionUID = 1L;

  /**
   * Column indexes into a table row. COLUMN_LAST is the highest index, COLUMN_STATUS.
   */
  public static final int COLUMN_NAME     = 0;
  public static final int COLUMN_ADDRESS  = 1;
  public static final int COLUMN_TYPE     = 2;
  public static final int COLUMN_VALUE    = 3;
  public static final int COLUMN_FORMAT   = 4;
  public static final int COLUMN_READONLY = 5;
  public static final int COLUMN_LENGTH   = 6;
  public static final int COLUMN_TOOLTIP  = 7;
  public static final int COLUMN_STATUS   = 8;
  public static final int COLUMN_LAST     = COLUMN_STATUS;

  /**
   * Used only when setEditPanelSymbol builds a VarInfo for a name the lookup does not know. The id
   * is base plus offset plus the matching offset constant.
   */
  private static final long UNLOCATED_ID      = 197568495000L;
  private static final long LOCATED_ID        = 120259084000L;
  private static final int UNLOCATED_OFFSET = 616;
  private static final int LOCATED_OFFSET   = 288;
  
  private static final short  UNLOCATED_VARTYPE = 46;
  private static final short  LOCATED_VARTYPE   = 28;
  private static final short  UNLOCATED_SYMBOL  = 2;
  private static final short  LOCATED_SYMBOL    = 1;
    
	/**
	 * Static, so every Rde instance shares this flag. It is set before a reload thread starts and
	 * cleared only in doReload, so repeated triggers start one reload at a time.
	 */
	private static volatile boolean reloadInProgress = false;
  private boolean m_writePasswordOK = false;

  //FTP constants 
  private String m_ftpLogin = "sysdiag";
  private String m_ftpPassword = "<FTP_PASSWORD>";
  private String m_ftpRoot = "";

  //Reload of PLC symbols allowed
  private boolean m_getReload = false;

  //SACOMM communication bean
  private static CommBean m_comm;

  //Generic SACOMM utility
  private SACommUtil m_commUtil;

  //Lookup
  private static boolean m_isLookupActive = false;
  
  //Temp Info
  private VarInfo m_tmpVarInfo = null;
  
 
  
  private void version()
  {
    System.out.println("RDE FactoryCast V4.5.0.0");
  }

  /**
   * @return SACOMM bean
   */
  public static CommBean getMComm()
  {
    return m_comm;
  }
  
  /**
   * Set whether the lookup is active
   * @param b : true if the lookup is active
   */ 
  public static void setLookupActive(boolean b)
  {
    m_isLookupActive = b;
  }
  
  /**
	 * RDE constructor for applet mode
	 * @param aApplet : the applet hosting the RDE
	 */
  public Rde(Applet aApplet)
  {
    super(aApplet);
    version();
    GlobalConfig.setApplet(aApplet);
    // The field takes the FTP root back from GlobalConfig rather than from the parameter directly.
    GlobalConfig.setFtpRoot(aApplet.getParameter("FTP_ROOT"));
    m_ftpRoot = GlobalConfig.getFtpRoot();
    // A missing GET_RELOAD, or any value other than "true" ignoring case, leaves reload off.
    String tmp = aApplet.getParameter("GET_RELOAD");
    if (tmp != null) 
      m_getReload = tmp.equalsIgnoreCase("true");    	
  }

  /**
   * Standalone constructor: no applet parameters are read, so the FTP root stays empty and reload
   * stays off.
   */
  public Rde(String lang)
  {
    super(lang);
    version();
  }

  /**
	 * Destroy thinlet instance and applet too
	 */
  public boolean destroy()
  {
    // Disconnect while the applet is still registered, then clear it.
    disconnect();
    GlobalConfig.setApplet(null);
    return super.destroy();
  }

  /** 
   * Set language and call super.setLanguage
   * @param lang : language
   */
  public void setLanguage(String lang)
  {
    GlobalConfig.setLanguage(lang);
    // Pass GlobalConfig's result to super, so both hold the same language.
    super.setLanguage(GlobalConfig.getLanguage());
  }

  //=================
  // CALLBACK METHODS
  //=================


  /**
   * Set cell value in view
   * @param aRow : row index
   * @param aColumn : column index
   * @param aValue : new value
   *
   * A status ending with "::::RELOAD" starts a reload of the PLC symbols if reload is allowed
   */
  public void setViewCellValue (int aRow, int aColumn, String aValue)
  {
	  // Rows at getMaxLine or beyond are ignored completely, including the super call.
	  if (aRow < getMaxLine())
	  {
      if (aColumn == COLUMN_STATUS && aValue != null)
      {
        boolean bReload = false;
        // The "::::RELOAD" marker is always stripped from the shown status. It starts a reload
        // only if reload is allowed and none is running.
        int iReload = aValue.indexOf("::::RELOAD");
        if (iReload != -1)
        {
          bReload = m_getReload;
          aValue = aValue.substring(0, iReload);
        } 	
        synchronized (this)
        {
        if (bReload && !reloadInProgress)
        { 
          reloadInProgress = true;
          //Start reload safely in its own thread 
          new Thread(new ReloadThread()).start();
        }
        }
      }
      super.setViewCellValue(aRow, aColumn, aValue);

      //data set in real time in the edit panel if anim
      if (isEditPanelVisible() && isAnimate() && aColumn == COLUMN_VALUE && 
    		aRow == getSelectedIndex(tableView) && getFocus() != getEditNode(COLUMN_VALUE))
        setEditValue(getModelRowNode(aRow), COLUMN_VALUE, aValue);
	  }
  }
  
  /**
   * @return /wwwroot if aHost is not localhost else empty String ("")
   */
  public String getHttpRoot(String aHost)
  {
    // A local host gets no path prefix; any other host name gets "/wwwroot".
    if (aHost.equals("localhost")) return "";
		else return "/wwwroot";
  }
   
  /**
   * @return /rdt if aHost is not localhost else empty String ("")
   */
  protected String getDefaultRootRdt(String aHost)
  {
    if (aHost.equals("localhost")) return "";
		else return "/rdt";
  }
  
  /** Method not implemented : always return false
   * @param aHost : IP address or Logical address
   * @param aPort : port
   * @return false
   */
  protected boolean convert(String aHost, int aPort)
  {
    return false;
  }
 
  /** 
   * Set tcp address and create connection
   * @param tcpAddressObject : the value returned by the TreeNode selected dialog, "host(:port)"
   */
  public void execTcpAddress(Object tcpAddressObject)
  {
    super.execTcpAddress(tcpAddressObject);
    connect();
  }

  /** 
   * Set the default table parameters, initialize and connect
   */
  public void init()
  {
    setDefaultTableParam("Empty", "FactoryCast", "200", RdeSACommAdapter.class.getName());
    super.init();

    //get device adapter now
    m_comm = ((RdeSACommAdapter)deviceAdapter).getComm();
    // m_comm must be taken from the adapter before connect(), which uses it. The field is static,
    // so the last init wins for all instances.
    connect();
    // The first table was shown before m_comm was taken: show it again to complete its symbols.
    treeNodeSelected(getSelectedItem(treeView));
    
    // Done after connect(), so the button reflects the server's data-dictionary check.
    thinletEnable(find("reload"), m_getReload);
    
    //Start in stop mode
    message("$STOPPED$"); 
  }

  /**
   * Connect to the PLC through the comm bean
   */
  private void connect()
  {
    try
    {
      //Connect comm bean
      m_comm.connect(getTcpAddress(), true);  
      m_commUtil = new SACommUtil(m_comm); 
      
      //update if reload can be used
		  if (m_getReload)
        m_getReload = m_comm.getServer().isDataDictionaryEnabled();
    }
    catch (Exception ex)
    {
      messageDialog("$ERR_NO_CONNECTION$");
    }
  }
  
  /**
   * Disconnect from the PLC
   */
  private void disconnect()
  {
    try
    {
      //Disconnect comm bean
      m_comm.disconnect(); 
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /** 
   * @return the password file path
   */
  protected String getPasswordFile(String aHost)
  {
    return "/rdt/password.rde";
  }
  
  /**
   * @return the maximum number of line
   */
  protected int getMaxLine()
  {
    return 32;
  }
   
  /**
   * @return m_ftpLogin
   */
  protected String getFtpLogin()
  {
    return m_ftpLogin;
  }

  /**
   * @return m_ftpPassword
   */
  protected String getFtpPassword()
  {
    return m_ftpPassword;
  }
  
  /**
   * @return m_ftpRoot
   */
  protected String getFtpRoot()
  {
    return m_ftpRoot;
  }
  
  /**
   * @return initial value, unchanged
   */
  public String getGoodFormat(int row, String value) throws Exception
  {
  	return value;
  }
  
  /**
   * @return always null
   */
  public String getDefaultUnitId()
  {
    return null;
  }
  
 
  /** Set value in edit panel
   *@param aColumn : column number
   *@param aValue : value to set
   */
  protected void setEditValue(Object aRowNode, int aColumn, String aValue)
  {
    Object edit = getEditNode(aColumn);

    switch (aColumn)
    {
      case COLUMN_NAME    :
      case COLUMN_ADDRESS :
      case COLUMN_VALUE   :
        setString(edit, "text", aValue);
        break;

      case COLUMN_TYPE   :
      case COLUMN_FORMAT :
        setComboChoice(edit, aValue);
        break;

      case COLUMN_READONLY:
        // Only the exact string "true" checks the box.
        setBoolean(edit, "selected", aValue.equals("true"));
        break;

      default :
        break;
    }
  }

  /**
   * Get all information from table row and put it into the edit panel
   *@param row : row to get into
   */
  protected void rowToEdit(int row)
  {
    int col = COLUMN_NAME; 
    String name = getModelCellValue(row, col);
    setString(getEditNode(col), "text", name);

    col = COLUMN_ADDRESS;
    String address = getModelCellValue(row, col);
    setString(getEditNode(col), "text", address);

    col = COLUMN_TYPE;
    // In symbol mode the type combo holds only the stored type. Otherwise its choices are rebuilt
    // from the address.
    String type = getModelCellValue(row, col);
    if(isSymbolEdit())
      setComboList(getEditNode(col), new String[]{type});
    else
      setTypesFromAddress(getEditValue(COLUMN_ADDRESS));
    setComboChoice(getEditNode(col), type);
    
    col = COLUMN_FORMAT;
    setFormatsFromTypes(type);
    setComboChoice(getEditNode(col), getModelCellValue(row, col));

    col = COLUMN_READONLY;
    // Lookup failures count as read-only.
    boolean isReadOnly = isSymbolEdit() ? isSymbolReadOnly(name) : isAddressReadOnly(address);
 		setBoolean(getEditNode(col), "selected", isReadOnly);
 	  
    col = COLUMN_VALUE;
    setString(getEditNode(col), "text", getViewCellValue(row, col));
    
    refreshEditPanel();
  }

  /**
   * Get all information from edit panel and write it into table row
   *@param row : row to set into
   */
  protected void rowToWrite(int row)
  {
    int col = COLUMN_NAME; 
    setModelViewValue(row, col, getString(getEditNode(col), "text"));
   
    col = COLUMN_ADDRESS;
    // Addresses are stored upper-case.
    setModelViewValue(row, col, getString(getEditNode(col), "text").toUpperCase());

    col = COLUMN_TYPE;
    setModelViewValue(row, col, getString(getEditNode(col), "text"));

    col = COLUMN_LENGTH;
    setModelViewValue(row, col, getString(getEditNode(col), "text"));

    col = COLUMN_FORMAT;
    setModelViewValue(row, col, getString(getEditNode(col), "text"));
 
    col = COLUMN_READONLY;
    // The stored read-only flag is always "false", whatever the checkbox shows.
    setModelViewValue(row, col, "false");
  }

  private void setModelViewValue(int aRow, int aColumn, String aValue)
  {
    String cellType = getColumnType(aColumn);
    Object aRowNode = getModelRowNode(aRow);
    Object cellNode = getDOMNode(aRowNode, cellType, 0);
    // A missing cell is created only for a non-empty value. An empty value on a missing cell
    // changes neither model nor view.
    if (cellNode == null && !aValue.equals(""))
      cellNode = createTag(aRowNode, cellType, 0);
    if (cellNode != null)
    {
      setDOMText(cellNode, aValue);
      setViewCellValue(aRow, aColumn, aValue);
    }
  }

  /**
   * Get the cell value, completing address, type and tooltip from the symbol lookup
   * @return the cell value
   */
  protected String getCellNodeValue(int row, int col)
  {
    // Relies on the columns of a row being read in order. NAME loads m_tmpVarInfo, ADDRESS, TYPE
    // and TOOLTIP use it, and STATUS clears it. That clearing keeps a row without a name from
    // inheriting the previous row's symbol.
    Object cellNode = getModelCellNode(row, col);
    String str = cellNode == null ? "" : getDOMText(cellNode);
    if (str == null) str = "";

    //complete the row from the symbol found by name
    switch (col)
    {
      case COLUMN_NAME : //look up tag name
	      if (str.length() > 0)
        {
          try
          {
            m_tmpVarInfo = m_comm.getVarLookup().get(str);
          } catch (Exception ex) {
          }
        }
        break;
            
      case COLUMN_ADDRESS : //PLC address of located symbol
        if (m_tmpVarInfo != null)
        {
          // Unlocated symbols get an empty address.
          str = m_tmpVarInfo.getSymbolType() == LOCATED_SYMBOL ? m_tmpVarInfo.getAddress() : "";
          if (cellNode == null)
            setModelCellValue(row, col, str);
          else
            setDOMText(cellNode, str);
        }
        break;
      
      case COLUMN_TYPE  :               
        if (m_tmpVarInfo != null)
        {
          str = DT.typeNames[m_tmpVarInfo.getDataType()];
          if (cellNode == null)
            setModelCellValue(row, col, str);
          else
            setDOMText(cellNode, str);
        }
        break;
      
      case COLUMN_TOOLTIP :
        if (m_tmpVarInfo != null)
        {
          str = m_tmpVarInfo.getComment();
        }
        // The tooltip is always written back, with the stored text when no symbol was found.
        if (cellNode == null)
          setModelCellValue(row, col, str);
        else
          setDOMText(cellNode, str);
        break;
      
      case COLUMN_STATUS:
        // Falls through to default on purpose.
        m_tmpVarInfo = null;
      
      default           : break;
    }            
		return str;
  }

  /**
   * Check the address of the edit panel when no symbol name is given
   * @return true if the values are valid
   */
  protected boolean checkValues()
  {
    if(!isSymbolEdit())
      try
      {
        checkAddress(getEditValue(COLUMN_ADDRESS));
      }
      catch (Exception ex)
      {
        message(ex.getMessage());
        requestFocus(getEditNode(COLUMN_ADDRESS));
        
        return false;
      }

    return true;
  }

	void checkAddress(String address) throws Exception
  {
    address = m_commUtil.normalizeAddress(address);
    // normalizeAddress returns null on any util failure, which is reported as an invalid address.
    // The read-only check uses the normalized form.
    if (address == null) throw new Exception("Invalid address");
    setBoolean(getEditNode(COLUMN_READONLY), "selected", isAddressReadOnly(address));         
  }
	
	/**
	 * Check if the symbol is readonly
	 * 
	 * @param name the symbol name
	 * @return true if readonly
	 */
	private final boolean isSymbolReadOnly(final String name)
	{
    boolean rc;
    try
    {
      VarInfo var = m_comm.getVarLookup().get(name);
      if(var != null)
        rc = var.isReadOnly() || m_comm.getServer().isDebugModeEnabled();
      else
        rc = true;
    }
    catch (Exception ex)
    {
      rc = true;
    } 	
    
	  return rc;
	}

  /**
   * Check if the address is readonly
   * 
   * @param address the address
   * @return true if readonly
   */
  private final boolean isAddressReadOnly(final String address)
  {
    boolean rc;
    try
    {
      // Only the first data type of the address is used. Any exception, including a null type
      // array, makes the address read-only.
      short idDataType = m_commUtil.getDataTypesFromAddress(address)[0];
      rc = m_comm.getVarLookup().isReadOnly(address,DT.getNumRefs(idDataType));
    }
    catch (Exception ex)
    {
      rc = true;
    }   

    return rc;
  }

  /**
   * Check that the precision is a numeric value
   * @param aValuePrecision : precision to use in float value
   */
  public void checkValuePrecision(String aValuePrecision) throws Exception
  {
    try
    {
      Float.valueOf(aValuePrecision);
    }
    catch(Exception e)
    {
      throw new Exception("Precision value must be a numeric value");
    }
  }

  /**
   * return value not formated
   */
  protected String getEditValue(int aColumn)
  {
    Object edit = getEditNode(aColumn);
    if (edit != null) 
    {
      if (aColumn == COLUMN_READONLY)
        return getBoolean(edit, "selected") ? "true" : "false";
      else  
        return getString(edit, "text");
    }
    else return ""; 
  }
    
  /** Called when the "OK" button is pressed in the Password dialog box
   *@param aDialog : the dialog containing the "OK" button
   *@param aPassword : the password field
   */
  public void xulCheckPassword(Object aDialog, Object aPassword)
  {
    String password = getString(aPassword, "text");
    // A null field is treated as an empty password.
    if (password == null) password = "";
    
    boolean ok = false;
    try
    {
      ok = verifyPassword(m_host, password);
    }
    catch(Exception ex)
    {
      message(ex.getMessage());
    }

    if (ok)
    {
      // Once set, the flag is never cleared, so the password is asked once per instance. doApply
      // then repeats the write that opened the dialog.
      m_writePasswordOK = true;
      doApply(true);
      closeDialog(aDialog);
    }
    else
    {
    	// On failure the dialog stays open and focus returns to the password field.
    	messageDialog("$ERR_PASSWORD$");
      requestFocus(aPassword);
    }
  }   
  
  /**
   * Called when the user do a valid event (escape or tab) on the address field
   * @param aAddressObject : the address field
   */
  public void xulValidAddress(Object aAddressObject)
  {
    try
    {
      message("");
      String address = getString(aAddressObject, "text");
      checkAddress(address);
      setTypesFromAddress(address);
    }
    catch(Exception e)
    {
      message(e.getMessage());
      requestFocus(aAddressObject);
	  }
  }
  
  /**
   * Lookup : initialize, fill data and show screen
   */  
  public void xulExecLookup()
  {
    final NameSpace ns = (NameSpace)m_comm.getVarLookup();

    // find the enclosing frame
    Object component;
    // The component must sit inside a Frame. Otherwise the walk reaches null and fails.
    for(component = getParent(); !(component instanceof Frame); component = ((Component) component).getParent()){;}
    VarSelect varSelect = new VarSelect((Frame)component, this, false, true, new Color(14348287), getLanguage());
    try
    {
      varSelect.initSelection(ns);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // Set before showing the selector, so address, type, format and lookup stay disabled until
    // varSelectClosed clears it.
    m_isLookupActive = true;
    refreshEditPanel();
  
    //displays VarSelect
    varSelect.showMe();
  }

  /**
   * Called when the user select a type in the combo box
   * @param aComboBoxObject : the combo box in which the user select an item
   */  
  public void xulTypeSelected(Object aComboBoxObject)
  {
    String typeSelected = getString(aComboBoxObject, "text");
    setFormatsFromTypes(typeSelected);
  }
  
  /**
   * Apply edit panel to data 
   */
  public void xulApply()
  {
    // Outside animation, apply saves the panel to the row and reloads it. During animation it
    // writes the value to the PLC.
    if(!isAnimate())
    {
	    super.xulApply();
	    rowToEdit(getSelectedIndex(tableView));
	  }
    else
	   doApply(true);
  }

  /**
   * Called when the user select a format in the combo box
   * @param aComboBoxObject : the combo box in which the user select an item
   */  
  public void xulFormatSelected(Object aComboBoxObject)
  {
    if (isAnimate())
    {
      String formatSelected = getString(aComboBoxObject, "text");
      ((RdeSACommAdapter)deviceAdapter).changeFormat(getSelectedIndex(tableView), FT.toFT(formatSelected));
      doApply(false);
    }
  }
  
  
  private void doApply(boolean bWriteValue)
  {
    int row = getSelectedIndex(tableView);
    // The format-change path: store the format and refresh the value text from the view.
    if (! bWriteValue)
    {
      int col = COLUMN_FORMAT; 
      setModelViewValue(row, col, getString(getEditNode(col), "text"));
      
      //refresh value field
      Object edit = getEditNode(COLUMN_VALUE);
      setString(edit, "text", getViewCellValue(row, COLUMN_VALUE));
    }
    else
    {
      // The first write opens the password dialog. xulCheckPassword repeats this call once the
      // password is accepted.
      if (!m_writePasswordOK)
      {
        showWritePasswordDialog();
      }
      else
      {
        try
        {
          String value = getEditValue(COLUMN_VALUE);
          deviceAdapter.write(new Integer(row), value);
        }
        catch (Exception ex)
        {
          message("$ERR_WRITE$");
        }
      }
    }
  }
     
  private boolean isSymbolEdit()
  {
    // A non-empty name field means symbol mode: address and type are locked, and read-only comes
    // from the symbol.
    return !getString(getEditNode(COLUMN_NAME), "text").equals("");
  }
  
  private void setComboList(Object combo, String[] list)
  {
    removeAll(combo);
    for (int i = 0; i < list.length; i++)
    {
      Object choice = create("choice");
      setString(choice, "text", list[i]);
      add(combo, choice, -1);
    }
    setInteger(combo, "selected", 0);
    Object item = getSelectedItem(combo);
    // An empty list leaves the combo text "".
    setString(combo, "text", item == null ? "" : getString(item, "text"));
  }
  
  private void setTypesFromAddress(String address)
  {
    // No util wrapper exists before the first connect.
    if (m_commUtil == null) return;
    short[] types = m_commUtil.getDataTypesFromAddress(address);
    // The wrapper's null, on a util failure, gives no type, as an invalid address does.
    int n = types == null ? 0 : types.length;
    String[] list = new String[n];
    for(int i =0; i < n; i++)
      list[i] = DT.typeNames[types[i]];

    Object combo = getEditNode(COLUMN_TYPE);
    setComboList(combo, list);
    xulTypeSelected(combo);
  }
  
  private void setFormatsFromTypes(String type)
  {
    short[] formats = getFormatsFromDataType(DT.toDT(type));
    int n = formats.length;
    String[] list = new String[n];
    for(int i =0; i < n; i++)
      list[i] = FT.fmtNames[formats[i]];

    Object combo = getEditNode(COLUMN_FORMAT);
    setComboList(combo, list); 
  }
  
  public void varSelectionPerformed(VarSelectEvent evt)
  {
    String[] data = evt.getSelection();
    int row = getSelectedIndex(tableView);
    // Several selected symbols fill consecutive rows from the selected one. Each passes through
    // the edit panel, so the panel is reloaded from the selected row afterwards.
    for(int i=0; i < data.length; i++, row++)
    {
	    setEditPanelSymbol(data[i], row);
	    rowToWrite(row);
    }
    rowToEdit(getSelectedIndex(tableView));
  }
  
  public void varSelectClosed()
  {
    m_isLookupActive = false;
    refreshEditPanel();
  }
  
  private void refreshEditPanel()
  {
    if (isAnimate())
    {
      thinletEnable(find(editPanel, "lookup"), false);
      thinletEnable(getEditNode(COLUMN_ADDRESS), false);
      thinletEnable(getEditNode(COLUMN_TYPE), false);
      thinletEnable(getEditNode(COLUMN_VALUE), !getBoolean(getEditNode(COLUMN_READONLY), "selected"));
    }
    else
    {
      boolean enable = !isSymbolEdit() && !m_isLookupActive;
      thinletEnable(getEditNode(COLUMN_ADDRESS), enable);
      thinletEnable(getEditNode(COLUMN_TYPE), enable);
      thinletEnable(getEditNode(COLUMN_VALUE), false);
      thinletEnable(find(editPanel,"lookup"), !m_isLookupActive);
      thinletEnable(getEditNode(COLUMN_FORMAT), !m_isLookupActive);
    }
  }

  private void setComboChoice(Object combo, String choice)
  {
    Object[] choices = getItems(combo);
    // When no item matches, the first item is selected.
    int found = 0;
    for (int i = 0; i < choices.length; i++)
    {
      if (getString(choices[i], "text").equals(choice))
      {
        found = i;
        break;
      }
    }
    setInteger(combo, "selected", found);
    Object item = getSelectedItem(combo);
    setString(combo, "text", item == null ? "" : getString(item, "text"));
  }
  
  private short[] getFormatsFromDataType(short idDataType)
  {
    short[] formats;
    switch (idDataType)
    {
      case 1  : 
      case 25 : formats = new short[] {1}; 
                break;
      case 2 :
      case 4 :
      case 6 : formats = new short[] {2, 3, 4, 6}; 
               break;
      case 3 :
      case 5 :
      case 7 : formats = new short[] {2, 3, 4, 6, 7}; 
               break;
      case 8 : formats = new short[] {5}; 
               break;

      case 9 : formats = new short[] {6}; 
               break;

      case 10 : formats = new short[] {7, 2}; 
                break;
        
      case 14 :
      case 15 :
      case 16 : formats = new short[] {8, 3};
                break;
      
      case 21 :
      case 22 :
      case 23 : formats = new short[] {3, 4, 2, 6};
                break;
      // Unknown types get a one-element array holding 0, so the format combo shows a single
      // FT.fmtNames[0] entry.
      default : formats = new short[1]; break;
    }
    return formats;
  }

  private void setEditPanelSymbolHelper(String name, int row, VarInfo var)
  {
    Object edit;

    edit = getEditNode(COLUMN_NAME);
    setString(edit, "text", name);
    
    edit = getEditNode(COLUMN_ADDRESS);
    String addr = (var.getSymbolType() == LOCATED_SYMBOL) ? var.getAddress() : "";
    setString(edit, "text", addr);
    
    edit = getEditNode(COLUMN_TYPE);
    setComboList(edit, new String[]{DT.typeNames[var.getDataType()]});
    
    // Must run after the type combo is filled: it rebuilds the format combo that the format step
    // reads.
    xulTypeSelected(edit);
    
    edit = getEditNode(COLUMN_LENGTH);
    // The length field shows the symbol's maximum string length.
    setString(edit, "text", String.valueOf(var.getMaxStrLen()));
    
    edit = getEditNode(COLUMN_FORMAT);
    setString(edit, "text", getString(getSelectedItem(edit), "text"));
    
    edit = getEditNode(COLUMN_VALUE);
    setString(edit, "text", "");
          
    edit = getEditNode(COLUMN_READONLY);
    setBoolean(edit, "selected", var.isReadOnly());

    edit = getViewRowNode(row);
    setString(edit, "tooltip", var.getComment());
    
  }
  
  private void setEditPanelSymbol(String name, int row)
  {  
  	//only rows within the table limit
    if (row < getMaxLine())
    {
      Vector<String> v = new Vector<String>();
      v.add(name);
      
      VarInfo var;
      try
      {
        var = m_comm.getVarLookup().get(name);
        if(var == null)
        {
          // unknown symbol : ask the PLC web service for its infos
          Umas browser = new Umas();
          // The PLC's Umas web service is asked only when the lookup does not know the name. Any
          // failure here, including an empty answer at get(0), is caught and leaves the panel
          // unchanged.
          browser.setBaseUrl("http://"+getTcpAddress());
          Vector<VariableInfos> variableInfoVector = browser.GetVariablesInfos(v);
          VariableInfos variableInfo = variableInfoVector.get(0);
          // An address of "UNLOCATED", ignoring case, selects the unlocated constants. For
          // example, a located offset of 10 gives 120259084000 + 10 + 288 = 120259084298.
          boolean isUnlocated = variableInfo.getAddress().equalsIgnoreCase("UNLOCATED");
          var = new VarInfo(
            name,
            variableInfo.getAddress(),
            isUnlocated ?
            (UNLOCATED_ID + variableInfo.getOffset().intValue() + UNLOCATED_OFFSET) :
              (LOCATED_ID + variableInfo.getOffset().intValue() + LOCATED_OFFSET),
              0,
              variableInfo.getTypeID().intValue(),
              (short) 1,
              isUnlocated ? UNLOCATED_SYMBOL : LOCATED_SYMBOL,
                variableInfo.getStatus(),
                null, null, null, null);   
        }
        setEditPanelSymbolHelper(name, row, var);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Dialog shown if the user tries to write on the PLC without password
   */
  private void showWritePasswordDialog()
  {
    try
    {
      Object dlg = parse("/passwordDialog.xml");
      add(dlg);
    }
    catch (Exception exc) 
    {
      exc.printStackTrace();
    }
  }
    
  /**
   * Utility class wrapping UtilInterface functionalities
   */
  private class SACommUtil
  {
    private UtilInterface util;
    
    /**
     * If getUtil fails, util stays null. Each wrapper below then returns null, because every
     * exception is caught.
     */
    SACommUtil(CommBean comm)
    {
      try
      {
        util = comm.getServer().getUtil();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    /**
     * Possible types for a given PLC address.
     * @param address the PLC address
     * @return the array of data types
     */
    short[] getDataTypesFromAddress(String address)
    {
      try
      {
        return util.getDataTypesFromAddress(address);
      }
      catch (Exception e)
      {
    	  e.printStackTrace();
      }
      return null;
    }

    /**
     * Generic function to get addresses after a given one.
     * @param startAddress the start address
     * @param idDataType the data type ID
     * @param quantity the number of addresses quantity
     * @return the address array
     */
    String[] getAddressSeries(String startAddress, short idDataType, int quantity)
    {
      try
      {
        return util.getAddressSeries(startAddress, idDataType, quantity);
      }
      catch (Exception e)
      {
    	e.printStackTrace();
      }
      return null;
    }
    
    /**
     * Normalize a common Schneider Electric address
     * @param address the address
     * @return the normalized address
     */
    String normalizeAddress(String address)
    {
      try
      {
        return util.normalizeAddress(address);
      }
      catch (Exception e)
      {
    	  e.printStackTrace();
      }
      return null;
    }
  }
  
	/**
	 * Runnable for reload
	 */
	private class ReloadThread implements Runnable
	{
		public void run()
		{
			System.out.print("PLC Symbol reload...");
			doReload();
			System.out.println("done");
		}
	}

	/**
	 * 'Reload' PLC symbols
	 */
	synchronized public void execReload()
	{
		// Synchronized so two callers cannot both pass the check. Setting the flag before the
		// thread starts keeps repeated clicks to one reload.
		if(!reloadInProgress)
		{
			reloadInProgress = true;
			new Thread(new ReloadThread()).start();
		}
	}

  private void doReload()
  {
		// Animation is stopped before disconnecting and restored only after reconnecting and
		// reselecting the tree node, so no polling runs while disconnected.
		boolean isAnimated = isAnimate(); 
		if (isAnimated)
			animateUnanimate();
    disconnect();
    
    // display dialog
    message("$RELOAD$");
    
  	//ask the server to reload the symbols
    String strURL = "http://" + m_host + "/unsecure/embedded/getReload";
    BufferedReader br = null;
    String line = null;
    try
    {
      URL url = new URL(strURL);
      URLConnection urlConn = url.openConnection();
      urlConn.setUseCaches(false);
      urlConn.connect();
      
      // Create a new input stream and read the Web page
      br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
      try
      {
        // The response body is only echoed to the console. Read or open errors are printed, and
        // the reload still goes on to reconnect.
        while ((line = br.readLine()) != null) 
        {     
          // dump to console
          System.out.println(line);
        }
      }
      catch (IOException e)
      {
        System.out.println("Error reading " + strURL);
      }
      br.close();
    }
    catch (Exception e)
    {
      System.out.println("Error opening " + strURL); 
    }
    
		// Cleared even when the request failed, so a later reload can start.
		reloadInProgress = false;
    connect();
		
	  // update symbols for selected node
	  treeNodeSelected(getSelectedItem(treeView));

    
		if (isAnimated)
			animateUnanimate();
  }
  
  public static String getMHost()
  {
    return m_host;
  }

  /**
   * Rde application main method
   *@param args : optional language
   */
  public static void main(String[] args)
  {
    //set language
    String lang;
    // An optional first argument sets the language. Otherwise the default locale's language is
    // used.
    if (args.length > 0) 
      lang = args[0]; //language specified by user
    else
      lang = Locale.getDefault().getLanguage();
    //RDE creation
    Rde rde = new Rde(lang);
    rde.setDefaultTableParam("Empty", "FactoryCast", "200", RdeSACommAdapter.class.getName());
    new FrameLauncher("RDE FactoryCast 3.1", rde, 800, 500, "/Rde16.jpg");
  }
}
