/*
 * Thinlet table viewer that loads a DOM of table definitions from an rdt.xml entry inside a zip.
 * It shows the nested tables as a tree and the selected table's data rows in a table view. While
 * animation runs, it passes value edits to a device adapter. init resolves the host and URL,
 * optionally builds the UI from /rdv.xml, then loads the data set and fills the tree. Selecting a
 * tree node loads that table: its header file is parsed into column definitions, then one view row
 * is built per "data" node. Row lookups go through static single-entry caches that every instance
 * shares and that must be reset whenever the current table changes.
 */
package com.zentevo.rdelite;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import thinlet.Thinlet;

public abstract class RdvAbstract extends Thinlet implements IView, ITableModel
{	
	/**
	 * Root DOM node of the loaded rdt.xml; its "table" children, which may be nested, drive the
	 * tree.
	 */
	protected Object dataSetNode = null;
	
	protected Object header;								
	protected Object lastFocusedObject;
	protected Object tableView;
	protected Object tableNode;
	protected Object headerNode;
	protected Object treeView;
	protected Object mainSplitPanel;
	protected Object statusPanel;
	protected Object messageObject;
	protected Object toolBar;
	protected Object statObject1;
	protected Object statObject2;
	protected Object statObject3;
	private String oldDeviceAdapter="";
	/**
	 * File name of the header currently parsed into header and headerNode; buildHeader compares
	 * against it to avoid parsing the same header again.
	 */
	private String oldDataBinding="";	
	protected IDeviceAdapter deviceAdapter=null;
	protected Image unanimGif=null; 				
	protected Image animGif=null;
	protected Applet applet=null;		
	protected Object tcpAddress=null;
	protected int m_rate=0;
	protected URL m_url;	
	/**
	 * Static, so the host is shared by every instance of every subclass.
	 */
	protected static String m_host;
	protected int m_port=80 ;
	protected String m_rdtFile = "rdt.xml";
	protected String m_rdtZipFile = "rdt.zip";
	/**
	 * Single-entry row caches, static and therefore shared by all instances. Each pairs an index
	 * with its row node, and the key is only the index, so clearDataCache must reset them whenever
	 * tableNode or the view rows change.
	 */
	public static int lastAccessedViewRow = -1;
	public static Object lastAccessedViewRowNode = null;	
	public static int lastAccessedModelRow = -1;
	public static Object lastAccessedModelRowNode = null;
	/**
	 * When false, loading skips every tree, table and header widget step, and the message methods
	 * display nothing.
	 */
	protected boolean withGui = true;
	protected String m_defaultName = "Empty"; 
	protected String m_defaultModel = "default"; 
	protected String m_defaultRate = "200"; 
	protected String m_defaultAdapter = null; 
	private static String m_language;
	private boolean isWDApplet=false;
	
	/**
	 * m_defaultAdapter is the class name that createDeviceAdapter instantiates, so it has to be
	 * set before a table is loaded with the GUI on.
	 */
	public void setDefaultTableParam(String defaultName,String defaultModel,String defaultRate,String defaultAdapter)
	{
		m_defaultName=defaultName;
		m_defaultModel=defaultModel;
		m_defaultRate=defaultRate;
		m_defaultAdapter=defaultAdapter;
	}
	
	public RdvAbstract(String language)
	{
		this(true,language);
	}
	
	/**
	 * The language is applied to Thinlet before withGui is stored.
	 */
	public RdvAbstract(boolean withGui, String language)	
	{
		setLanguage(language);
		this.withGui=withGui;
	}
	
	/**
	 * withGui keeps its default of true here. ISWEBDESIGNER equal to true, in any letter case,
	 * makes getDataSet read the zip through FileManager in web-designer mode.
	 */
	public RdvAbstract(Applet applet)
	{
		this.applet=applet;
		
		setLanguage(this.applet.getParameter("Language"));
		String isWD =this.applet.getParameter("ISWEBDESIGNER");
		if ((isWD!=null)&&(isWD.equalsIgnoreCase("true")))
			isWDApplet=true;
		
	}

	
	/*###################
	 * cration de la rde
	 * ###################
	 */
	
	protected void initRdeRdv()
	{
			// An applet uses its HOST and PORT parameters, with the port defaulting to 80, or its
			// code base when HOST is absent. URL.getPort yields -1 when the URL carries no
			// explicit port.
			if (applet != null)
			{
				String host=applet.getParameter("HOST");
				if  (host==null) 
				{
					m_url = applet.getCodeBase();						
				}
				else
				{
				    String port =applet.getParameter("PORT");
				    if (port==null)
				        port="80";
				    try{
				        m_url = new URL("http://"+host+":"+port);
				    }
				    catch (Exception e){
				        
				    }
				}
				m_host=m_url.getHost();
				m_port=m_url.getPort();

			}	else	if  (m_host==null)
				{//application rde
				    // An application with no host set falls back to the current directory as its
				    // URL and to localhost as its host.
				    if (m_url==null)
				    {
				        try{      
				            m_url = new URL("file:./");
				        }
				        catch (Exception e){
				            
				        }			        
				    }
				    m_host="localhost";						
				}
			// An empty host, for instance from a code base that has none, is replaced by
			// localhost.
			if (m_host.equals("")) m_host="localhost";
			if ((isWDApplet)&& (m_host==null))
				m_host="localhost";
			// The lowercase "language" applet parameter is applied last, replacing the value set
			// from "Language" in the constructor.
			if (applet!=null)
				{setLanguage(applet.getParameter("language"));
				}
			
	}
	
		/**
		 * Order matters: host and URL must be resolved before getDataSet builds the download path,
		 * and the UI must exist before loadRdt fills the tree. A null data set, which comes only
		 * from an empty host, stops initialisation here.
		 */
		public void init()
		{
			initRdeRdv();
			if (withGui)initUI("/rdv.xml");
			dataSetNode = getDataSet();

			if (dataSetNode == null)return;			
			loadRdt(0);		
		}
	/**
	 * A parse error in /rdv.xml is only printed, and the lookups still run afterwards. Status
	 * fields are searched inside statusPanel, and the table inside mainSplitPanel.
	 */
	protected void initUI(String url) {		
		try{ add(parse(url));} catch (Exception e) {System.out.println(e.getMessage());e.printStackTrace();}
		try
		{
			treeView= find("treeView");
			toolBar= find("toolbar");
			mainSplitPanel=find("mainSplitPanel");
			tableView=find(mainSplitPanel,"tableView");
			statusPanel= find("statusPanel");
			statObject1= find(statusPanel,"stat1");
			statObject2= find(statusPanel,"stat2");
			statObject3= find(statusPanel,"stat3");
			messageObject= find(statusPanel,"message");
			tcpAddress=find("tcpAddress");
			unanimGif=getIcon("/unanim.gif",false);
		   	animGif= getIcon("/anim.gif");
		   	if (applet != null)
		   		appletTheme();
		   	else xpTheme();
		   	
			// Outside an applet, the host is forced to localhost here, overriding initRdeRdv, and
			// the change-password control is disabled. Inside an applet, the address field is made
			// read-only.
			if (applet != null)
			{
				Object p1=find("p1");
				setBoolean(p1,"border",true);
				setBoolean(tcpAddress,"editable",false);
			}
			else {m_host="localhost";m_rdtZipFile="rdt.zip";Object changePassword=find("changePassword");if (changePassword!=null)thinletEnable(changePassword,false);}
			// Must follow the host assignment above, because the displayed address is built from
			// m_host.
			setTcpAddress(applet);
		}
		catch (Exception e) {message(e);}
	}
	
	protected void thinletEnable(Object component, boolean enabled)
	{
		setBoolean(component,"enabled",enabled);
	}
	
	/*###################
	 * gestion de la table par defaut
	 * ###################
	 */
	



	
	
	
	protected Object getDataSet()
	{
		return getDataSet(true);
	}
		
	/**
	 * Returns null only for a missing or empty host. Any other failure yields either a converted
	 * data set or an empty "definitions" root.
	 */
	private Object getDataSet(boolean canConvert)
	{
//	 rcupration du fichier rdt.xml du device
		InputStream inputStream =null;
		Object xmlRdt=null;
		try
		{
		    if ((m_host==null)||(m_host.length()==0))
		        return null;
		    // Web-designer mode reads the m_rdtFile entry from the local zip. Otherwise the zip is
		    // fetched relative to m_url using getHttpPathOfRdt, and the entry name is the literal
		    // rdt.xml.
		    if (isWDApplet){
		        FileManager fichierZip = new FileManager(m_rdtZipFile);
		        fichierZip.setIsWDApplet(true);
		        inputStream = fichierZip.getZipEntry(m_rdtFile);	        	
		    }
		    else {		        
		        FileManager httpFile = new FileManager(m_url,getHttpPathOfRdt(m_host,m_rdtZipFile));
		        inputStream = httpFile.getZipEntry("rdt.xml");
		    }
		    xmlRdt=parseDOM(inputStream);
		}
		catch (Exception e)
		{
			//erreur de connection
			System.out.println(m_rdtZipFile + " not found. Empty table created.");
		}
		finally
		{	
            // Closing happens in finally, so the stream is released whether or not parsing
            // succeeded.
            try{
                if (inputStream != null) inputStream.close();
            }
            catch (Exception e){
                message("Error closing file:"+e.getMessage());
            }
		}
		if (xmlRdt == null)
		{
		    // convert runs at most once: the retry passes false, so a second failure ends in the
		    // empty definitions root instead of recursing again.
		    if (canConvert)
		    {
		        if (convert(m_host,m_port))
		            return getDataSet(false);		        
		    }
		    if (xmlRdt == null)		    
		    {
				xmlRdt= createTag(null,"definitions");				
			}
		}
		return xmlRdt;										
	}
	/**
	 * index selects a top-level tree item, and -1 means the last one; with 3 tables, index -1
	 * becomes 2. The caches are cleared first because row indexes from the previous data set would
	 * point at stale nodes.
	 */
	protected void loadRdt(int index)
	{
		try
		{
			if (this.withGui){
				removeAll(treeView);
				this.clearPanels();					
			}
			this.clearDataCache();
			if (dataSetNode==null)
				dataSetNode=getDataSet();
//		 cration des noeuds de l'arbre
			int number=getDOMCount(dataSetNode,"table");
			// A data set with no tables leaves the tree empty and selects nothing.
			if (number==0) return;
			if (this.withGui){
				createTreeNodes(treeView,dataSetNode);
				if (index==-1)
					index = number -1;
				Object tableItem = getItem(treeView,index);					
				if (tableItem != null)
				{
					selectItem(treeView,tableItem,true);
					setLead(treeView,tableItem);
					requestFocus(treeView);
				}				
			}
		}
		catch ( Exception e) {message(e);}												
	}
	
	/**
	 * Recursive: each DOM "table" becomes a tree node labelled with the text of its "name" child,
	 * and nested tables become child nodes. A parent is expanded unless it is the tree root. The
	 * "ViewToModel" property is how loadTable gets from a tree node back to its DOM table.
	 */
	private  void createTreeNodes(Object treeParent ,Object tableParent)
	{
			int tableCount=getDOMCount(tableParent,"table");
			if (tableCount==0) return;
			
			for (int i=0 ;i<tableCount;i++)
			{
				Object node=getDOMNode(tableParent,"table",i);
				Object nameNode=getDOMNode(node,"name",0);
				Object treeNode= create("node");
				setString(treeNode,"text",getDOMText(nameNode));
				add(treeParent,treeNode);
				if (treeParent!=treeView)
					setBoolean(treeParent,"expanded",true);
				putProperty(treeNode,"ViewToModel",node);
				createTreeNodes(treeNode,node);						
			}				
	}

	
	
	/*###################
	 * gestion de l'arbre
	 * ###################
	 */
	
	public void rowSelected()
	{
		message("");
	}
	/**
	 * Detaches and empties the header and nulls headerNode, so the next buildHeader always parses
	 * the header again instead of reusing it.
	 */
	protected void clearPanels()
	{
		remove(header);	
	    removeAll(tableView);
		removeAll(header);
		
		header = null;
		headerNode = null;
	}
	/**
	 * A running animation is stopped while the table is swapped and started again at the end.
	 * Without the GUI, only tableNode and the caches change; the header, adapter and rows are left
	 * as they were.
	 */
	protected void loadTable( Object treeNode, int index )
	{
		try
		{
			boolean toStop = isAnimate();
			if ( toStop )
					animateUnanimate();
				this.clearDataCache();
				tableNode = getProperty( treeNode, "ViewToModel" );
				// An index of -1 is accepted and passed on to selectRow, which then selects
				// nothing.
				if ( index < -1 )
					{message("bad tree index " + index); return;}	
				if ( tableNode == null ) return;	
				if (this.withGui){			
					createDeviceAdapter(tableNode);
					// A table with no "header" child stops loading here, before any rows are
					// built.
					if ( !buildHeader( tableNode ) )
							return;
					createEditPanel(tableNode);
					createRowsInTableView(index);
					Object rate = find("rateField");
					// The rate text must be an integer; otherwise parseInt throws and the
					// exception is reported through message.
					m_rate=Integer.parseInt(getModelRate(tableNode));
					setString( rate, "text", getModelRate( tableNode ) );
				}
			if ( toStop )
					animateUnanimate();
		}
		catch ( Exception e ) {message( e );}
	}
	/**
	 * Only the table and the tree are remembered, so animateUnanimate can give focus back to
	 * whichever of the two was used last.
	 */
	public boolean setFocus(Object focusedObject)
	{ 

		if (focusedObject == tableView || focusedObject == treeView)
		{	
			this.lastFocusedObject = focusedObject;
		}
		return super.setFocus(focusedObject);
	}
	public void treeNodeSelected( Object treeNode)
	{		
			message("");
			loadTable(treeNode , 0);
			requestFocus(treeView);			
	}	
	/**
	 * Clamps the index to the last row; with 5 rows, index 9 selects row 4. With no rows or a
	 * negative index, nothing changes. The old selection is cleared first so that only one row
	 * stays selected.
	 */
	protected void selectRow(int index)
	{
			int count = getRowCount();
			if ( index >= count ) index = count - 1;
			if ( index >= 0 )
			{
				int indexSel = getSelectedIndex(tableView);
				if ( indexSel != index )
				{
					if ( indexSel >= 0 )
						selectItem( tableView, getItem( tableView, indexSel ), false );//selectRow unselect
					selectItem( tableView, getItem( tableView, index ), true );//select new row selected
				}
			}			
		}	
	
		
	/**
	 * Uses a substring match, so any type containing int, float or double counts as numeric, for
	 * example "uint16" or "integer". A null type is not numeric.
	 */
	protected boolean numTest(String type)
	{
			boolean res=false;
			if (type==null) return res;
			if ( type.indexOf("int") != -1)
				res=true;
			else if  ( type.indexOf("float") != -1)
				res=true;
			else if  ( type.indexOf( "double" ) != -1)
				res=true;
			return res;	
	}
	
	private void clearDataCache()
	{
		lastAccessedViewRow = -1;
		lastAccessedViewRowNode = null;	
		lastAccessedModelRow = -1;
		lastAccessedModelRowNode = null;		
	}
	
	protected void createEditPanel(Object modelNode )
	{		
	}
	
	/**
	 * Builds one view row per "data" node of the current table, then selects index and scrolls it
	 * into view. The tooltip column index is looked up once for all rows.
	 */
	protected void createRowsInTableView(int index)
	{
	   	int nbCol = getColumnCount();
    	int iRow = getRowCount();    		
    	int tooltipColumn = getNumberColumnName("tooltip");
	  	
		for ( int i = 0; i < iRow; i++ )
	   		createRowInTableView(i,nbCol,tooltipColumn);
	   	
	   	this.selectRow(index);
		this.setRowOnViewport();

	   	repaint(this.mainSplitPanel);
	}
	
	/**
	 * The "tooltip" column's value becomes the row tooltip when it is non-empty. Its cell is still
	 * added, empty, so column positions stay aligned. tooltipColumn is -1 when there is no such column.
	 */
	private void createRowInTableView(int index, int nbCol, int tooltipColumn)
	{
		//cration du noeud row dans table view
		Object modelRowNode = getModelRowNode( index );
	   	Object row = this.create("row");
	   	
	   	for ( int j = 0; j < nbCol; j++)
	   	{	   		
    			Object cell;
  				cell=createCell(index,j);
	   		    // Turns off Thinlet translation for the cell, so data values are not looked up as
	   		    // language keys.
	   		    setBoolean(cell,"i18n",false);
	   			String cellNodeValue=getCellNodeValue(index,j);
	   			if (cellNodeValue==null)
	   				cellNodeValue="";
	   		    if (j==tooltipColumn )
	   		    {
	   		    	if  (!cellNodeValue.equals(""))			    		 
	   		    		setString(row,"tooltip",cellNodeValue);
	   		    }
	   		    else
	   		    	setString(cell,"text",cellNodeValue);
	   		    add(row,cell);
	   	}
	   	add(this.tableView,row);
	}
	
	protected void animateEditPanel()
	{
		
	}
	
	/**
	 * Cells are named cell<row>_<column>; row 2, column 3 gives cell2_3.
	 */
	protected Object createCell(int i, int j)
	{
		Object cell=create("cell");
		setString(cell,"name","cell"+i+"_"+j);
		return cell;
	}
	
	/*###################
	 * gestion de la table view
	 * ###################
	 */
	// role: retourne la valeur de la ligne/colonne donnée
	
	public String getViewCellValue(int modelRowIndex,int columnIndex)
	{
		// Shares the view-row cache with getViewRowNode, so reading several columns of one row in
		// turn needs only one getItem lookup for the row.
		if ( this.lastAccessedViewRow != modelRowIndex )
		   	{
		   		this.lastAccessedViewRow = modelRowIndex;
		   		this.lastAccessedViewRowNode = getItem(tableView,modelRowIndex);
		   	}
		Object cellNode= getItem(lastAccessedViewRowNode,columnIndex);  	
		return getString(cellNode,"text");
	}
	// role:changer la valeur de la cellule ligne/colonne.
	//elle tient compte du selector value affich dans la view
	
	
	public void setViewCellValue(int rowIndex, int columnIndex,String value )
	{		
   		// Values in the "value" column are passed through getGoodFormat; if it throws, the raw
   		// value is shown instead.
   		Object rowNode= getViewRowNode(rowIndex);
   		try{
		   	if ( getColumnType(columnIndex).equals("value") )
		   			value=getGoodFormat(rowIndex,value);
   		}
   		catch (Exception e){
   		}
	   	if (value==null)value="";
	   	Object cellNode= getItem(rowNode,columnIndex);
   		setString(cellNode,"text",value);  	
	}
	
	
	
	/* #################################
	* gestion des evenements de la fenetre
	* ###############################*/
	
// gestion des thinlet events	
	public void enable(String name, boolean enabled)
	{
		thinletEnable(find(name), enabled);
	}
	
	/**
	 * Parses a decimal number, so "2.5" gives 2.5; malformed text throws NumberFormatException to
	 * the caller.
	 */
	public static double calcCoeff(String text) throws Exception
	{		
		return Double.valueOf(text).doubleValue();
	}
	
	/**
	 * A null argument leaves the matching status field unchanged.
	 */
	public void displayStats(String stat1, String stat2, String stat3)
	{
		if(stat1!=null) setString(statObject1,"text",stat1);
		if(stat2!=null) setString(statObject2,"text",stat2);
		if(stat3!=null) setString(statObject3,"text",stat3);
	}
	
	/**
	 * The row index is the position among the current table's "data" children. The cache key is
	 * only that index, which is why loadTable clears the cache before switching tableNode.
	 */
	public 	Object getModelRowNode(int modelRowIndex)
	{	
		if ( this.lastAccessedModelRow != modelRowIndex )
		   	{
		   		this.lastAccessedModelRow = modelRowIndex;
		   		this.lastAccessedModelRowNode = getDOMNode(tableNode,"data", modelRowIndex);
		   	}
		return this.lastAccessedModelRowNode;
	}
	
	public 	Object getViewRowNode(int viewRowIndex)
	{
		if ( this.lastAccessedViewRow != viewRowIndex )
		   	{
		   		this.lastAccessedViewRow = viewRowIndex;
		   		this.lastAccessedViewRowNode = getItem(tableView,viewRowIndex);
		   	}
		return this.lastAccessedViewRowNode;
	}
	/**
	 * A cell is the first child of the row whose tag equals the column's "name" attribute.
	 */
	protected Object getModelCellNode(int row, int column)
	{
		Object rowNode=getModelRowNode(row);
		return getDOMNode(rowNode,getColumnType(column),0);
	}
	
	public String getModelCellValue(int row,int column )
	{
		Object rowNode=getModelRowNode(row);
		return getModelCellValue( rowNode,column);
	}
	
	public String getModelCellValue(Object rowNode, int column )
	{
		return getModelCellValue( rowNode,getColumnType(column));
	}
//	 role: retourner la valeur de la cellule exprimee dans le modele
//	 c'est le noeud à cette coordonée;l'attribut text de ce noeud contient 
//	 une chaine affichable.
	public String getModelCellValue(Object rowNode, String columnType )
	{
		Object cellNode=getDOMNode(rowNode,columnType,0);
		
		// A missing cell node and a null text both read as an empty string.
		if (cellNode==null)
            return "";
    	String text=getDOMText(cellNode);
    	if (text==null) return "";
    	return text;
	}
	
	public 	Object getColumnNode(int columnIndex)
	{
		return getDOMNode(headerNode,"column",columnIndex);
	}
	
	public String getColumnName(int column)
	{
//		 role:donner la valeur de l'entete de la colonne column

		Object columnNode=getColumnNode(column);
		// The "text" attribute holds the header label, whereas getColumnType reads "name", the tag
		// used in each data row.
		return getDOMAttribute(columnNode,"text");	
	}

	public String getColumnType(int column)
	{
		 Object columnNode=getColumnNode(column);
		 return getDOMAttribute(columnNode,"name");			
	}

	public int getColumnCount()
	{
//		 role:donner le nombre de colonnes de la table
		 return getDOMCount(headerNode,"column");			
	}
	public int getNumberColumnValue()
	{
		 return getNumberColumnName("value");			
	}
	
	/**
	 * Linear scan returning the first column whose type equals nameCol, or -1 when none matches.
	 */
	public int getNumberColumnName(String nameCol)
	{
//		 role:donner le numero de la colonne nameCol
		int nbCol=getColumnCount();
		for (int k=0;k<nbCol;k++)
		{
			if (getColumnType(k).equals(nameCol))
				return k;
		}
		return -1;
	}
	
	public int getRowCount()
	{
		return getDOMCount(tableNode,"data");			
	}	

	/**
	 * Returns false only when the table names no header file. If the file is the same as last
	 * time, the parsed header is reused. Otherwise the Thinlet header (GUI only) and the DOM
	 * column definitions are both parsed, and the file name is remembered. An IOException is
	 * reported, but the method still returns true.
	 */
	public boolean buildHeader(Object tableNode)
	{
		try
		{	
			String headerFile=getDOMText(tableNode,"header");
			if (headerFile == null) return false;
			if (this.header != null && headerFile.equals(this.oldDataBinding))//if same header
			{
				if (this.withGui)
				{
					this.removeAll(this.tableView);
				    this.add(this.tableView,this.header);
				}				    
			}
			else
			{					 
		   	   	if (this.withGui){				   	   		
		   		 	this.clearPanels();					   		
		   	   		this.header = this.parse("/"+headerFile);
		   	   	}
		   	   	this.headerNode=this.parseDOM("/"+headerFile);
		   	   	this.oldDataBinding=headerFile;
		   	   	if (this.withGui)
		   	   		this.add(this.tableView, this.header);	
	   	   }
		   	 
		}
		catch ( IOException e )
		{
			message(e);
		}
		return true;
		
	}	

	/**
	 * The adapter is created lazily, once per view, by reflection on m_defaultAdapter through its
	 * no-argument constructor, and is wired with this object as both model and view. On failure
	 * the field stays null, so the next call tries again.
	 */
	protected IDeviceAdapter createDeviceAdapter( Object modelNode )
	{	    			
		if ( deviceAdapter==null)
		{
			try
			{
				deviceAdapter = (IDeviceAdapter)Class.forName(this.m_defaultAdapter).newInstance();								
			}
			catch ( Exception e )
			{
				message( e );
				return null;
			}
			deviceAdapter.setModel( this );
			deviceAdapter.setView( this );					
		}	
		return deviceAdapter;
	}
	
	protected String getModelRate(Object modelNode)
	{
		return getDOMText(getDOMNode(modelNode,"rate",0));
	}
	private Object getModelTableNode()
	{
		return tableNode;
	}
	public boolean setModelCellValue(int row,int column, String value)
	{
		Object rowNode=getModelRowNode(row);
		return setModelCellValue(rowNode,column,value);
	}
	
	public boolean setModelCellValue(Object rowNode, int column, String value)
	{
		return setModelCellValue(rowNode,getColumnType(column),value);
	}

	public boolean setModelCellValue(Object rowNode, String columnType, String value)
//	 role: affecter une valeur à la cellule dans la vue
//	 celà consiste à changer le text du noeud contenu en {rowNode,columnType}
	{		
		// While animating, writes go to the device instead of the DOM, and only the "value" column
		// is handled; other columns return true with no effect. When not animating, the DOM text
		// is set.
		if (value==null) value="";
		if (columnType==null)
			return false;
		if (rowNode==null)
			return false;
		
		Object cell=null;
		if ( isAnimate())
		{ 
			if (columnType.equals("value"))
			{
				try
				{
					// Literal prefixes are converted to decimal text before writing: "2#101" gives
					// "5", "16#1F" gives "31", and "'A" gives the character code "65". A bad
					// digit, or a lone quote with no character after it, is reported as a syntax
					// error and returns false.
					if ( value.startsWith("2#") )
					{
						value = Long.valueOf(value.substring(2), 2).toString();
					}
					else if ( value.startsWith("16#") )
					{
						value = Long.valueOf(value.substring(3), 16).toString();
					}
					else if ( value.startsWith("'") )
					{
						char c = value.charAt(1);
						value = String.valueOf((long)c);
					}
				}
				catch(Exception e)
				{
					message("Syntaxe error: "+e.getMessage() );
					return false;
				}	
			try
			{
				deviceAdapter.write(rowNode,value);
			}
			catch (Exception e)
			{
				message(e.getMessage());
				return false;
			}
			}
		}
		else{
			cell=getDOMNode(rowNode,columnType,0);
			if (cell==null)
			{
				// A missing cell element is created only for a non-empty value, so clearing an
				// absent cell adds nothing to the DOM.
				if (!value.equals(""))
					cell= createTag(rowNode,columnType,0);
			}
			if (cell != null)
				setDOMText(cell,value);
			
		}
		return true;
		}	
	
	public boolean setModelValue(int row, String value)
	{
		return setModelCellValue(row,getNumberColumnValue(),value);
	}
	
	
	/**
	 * The stack trace is printed even without the GUI, where the message text is not shown.
	 */
	public void message(Exception e)
	{
		if (this.withGui)
			setString( this.messageObject, "text", e.getMessage() );
		e.printStackTrace();		
	}
	
	public void message(String s)
	{
		if (this.withGui)
			setString( this.messageObject, "text", s );
	}


	
	/**
	 * Application and applet share the same font and colour palette.
	 */
	protected void xpTheme() 
	{
		appletTheme();
	}
	
	protected void appletTheme()
	{
		setFont(new Font("Arial Unicode MS", Font.PLAIN, 11));		
		setColors(0xDAEFFF, 0x000000, 0xFFFFFF, 0x909090, 0xB0B0B0, 0xEDEDED, 0xC7C5B2, 0xE68B2C, 0xFFFFCC);
	}
	
	/**
	 * Needs a loaded table. Focus goes back to the table or tree used last, and then the adapter's
	 * started state decides whether to stop or start.
	 */
	public void animateUnanimate()
	{
		if (this.tableNode==null) 
			return;		
		message("");
		requestFocus(this.getLastFocus());
		if ( this.deviceAdapter != null && this.deviceAdapter.isStarted() )
			this.unanimate();
		else
			this.animate();
		animateEditPanel();
	}
	
	/**
	 * If start throws, the icon and tooltip keep their stopped look and the error text is shown.
	 */
	protected  void animate() 
	{
		try
		{
			this.deviceAdapter.start();
			setIcon(find("animate"),"icon",this.animGif);
			setString(find("animate"),"tooltip","$TOOLTIP_STOP_ANIM$");
		}
		catch ( Exception e )
		{
			message(e.getMessage());
			return;
		}
	}
	
	/**
	 * The icon and tooltip are reset even when there is no adapter.
	 */
	protected void unanimate() 
	{
		if ( this.deviceAdapter != null )
			this.deviceAdapter.stop();
		setIcon(find("animate"),"icon",this.unanimGif);		
		setString(find("animate"),"tooltip","$TOOLTIP_START_ANIM$");
	}
	
	protected boolean isAnimate() 
	{
		if ( this.deviceAdapter != null )
			return this.deviceAdapter.isStarted();
		return false;		
	}

	public void messageDialog(String s)	{
		messageDialog("RDE",s);
	}
	
	/**
	 * The dialog is built from /messageDialog.xml and stays open until closeDialog removes it;
	 * parse failures are only printed.
	 */
	public void messageDialog(String title,String body)	{
		try{
			Object dialog=parse("/messageDialog.xml");
			setString(dialog,"text",title);
			setString(find(dialog,"messageBody"),"text",body);
			add(dialog);
			requestFocus(find(dialog,"ok"));	
		}catch (Exception e){
			e.printStackTrace();
		}	
	}
	public void closeDialog(Object dialog){
		remove(dialog);
	}
	public String getTcpAddress()					{return m_host;}
	public int getRate()							{return m_rate;}
	protected Object getLastFocus()							{return lastFocusedObject;}
	
	/**
	 * An applet shows the bare host, while an application shows the host and zip name, such as
	 * localhost:rdt.zip. If an applet UI lacks tcpAddress, this is reported on the console and the
	 * field is left alone.
	 */
	protected void setTcpAddress(Applet applet)
	{
		if (applet != null)
		{
		    	if (this.tcpAddress == null)
		        {
		            System.out.println("missing tcpAddress identifier in rde.xml");
		            return;
		        }
			setString(this.tcpAddress, "text",m_host);		
		}
		else
			setString(this.tcpAddress,"text",m_host+":"+m_rdtZipFile);		
	}
	
	
	
	/**
	 * Layout has to run first so that the selected row has bounds; with no selection there is
	 * nothing to scroll to.
	 */
	protected void setRowOnViewport()
	{
		doLayout(tableView);			
 	    Rectangle rectangle = getRectangle(getSelectedItem(tableView),"bounds");
  		if (rectangle == null)
			return;    		
  		scrollToVisible(tableView, rectangle.x, rectangle.y, 0, rectangle.height);
	}
	
	
	
	
	

	/**
	 * The adapter is disposed before Thinlet's own destroy runs.
	 */
	public boolean destroy()
	{	
		if (deviceAdapter!=null)
		deviceAdapter.dispose();
		return super.destroy();
	}
	

	
	public abstract String getHttpRoot(String host);
	protected abstract String getDefaultRootRdt(String host);	
	protected String getDefaultEditionFile()
	{
		return "editionTable.xml";
	}
	protected String getDefaultHeaderFile()
	{
		return "dataheader.xml";
	}
	
	protected abstract boolean convert(String host, int port);
	/**
	 * Text without a dot counts as a multiplier, so "10" gives true and "0.5" gives false.
	 */
	public boolean isMultiplier(String s)
	{
		if (s.indexOf(".")==-1)
			return true;
		return false;
	}
	/**
	 * Trims one leading and one trailing slash from the root and rebuilds the path. Root "/data/"
	 * with "rdt.zip" gives "/data/rdt.zip", root "/" gives "/rdt.zip", and an empty root returns
	 * the zip name unchanged. The zip name must not be empty, because its first character is read.
	 */
	protected String getHttpPathOfRdt(String rdtHost, String rdtZipFile)
	{
	    String root=getDefaultRootRdt(rdtHost);
	    String res="";
	    if (root.length()==0)
	        return rdtZipFile;
	    boolean end= (root.charAt(root.length()-1) == '/');	    
	    boolean start = root.charAt(0) == '/';
	    
	    if (end) root = root.substring(0,root.length()-1);
	    if (start && root.length() > 0) root=root.substring(1);
	    if (root.length() >0)
	        res ="/"+root;
	    if (rdtZipFile.charAt(0) == '/')
	        res = res+rdtZipFile;
	    else
	        res = res+"/"+rdtZipFile;
	        
	    return res;
	    	        
	}
	/**
	 * m_language is static, so setting it on one instance changes what getLanguage returns for all
	 * instances.
	 */
	public void setLanguage(String language)
	{
		m_language=language;
		super.setLanguage(m_language);
	}
	public String getLanguage()
	{
		return this.m_language;
	}
	/**
	 * A missing cell reads as an empty string.
	 */
	protected String getCellNodeValue(int row, int column)
	{
		Object cellNode=getModelCellNode(row,column);
    	if (cellNode==null)	return "";
    	else
    		return getDOMText(cellNode);
    	
	}
}
