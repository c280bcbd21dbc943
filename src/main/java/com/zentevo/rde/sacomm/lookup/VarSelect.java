/*
 * Dialog that lists controller variables with their type and, for symbol items, their comment, and
 * hands the chosen names to a VarSelectOwner. The list comes either from the namespace lookup of
 * the shared comm object (initSelection) or from a paged Umas web-service browse of the host
 * (initDataDictionaryVariables), which runs in a SwingWorker while the controls are hidden.
 * filterVars() rebuilds the list model from the sorted VarSortVector, keeping entries whose name
 * or type name starts with the typed filter text and whose datatype bit is set in dtFilter. Each
 * row is padded with spaces to line up columns in pixels, and getSelection() recovers the name by
 * cutting at the first space. OK and Apply send a VarSelectEvent to the owner, and closing the
 * dialog calls the owner's varSelectClosed().
 */
package com.zentevo.rde.sacomm.lookup;

import com.schneider_electric.ws.umas.ScopeInfos;
import com.schneider_electric.ws.umas.Umas;
import com.schneider_electric.ws.umas.VariableInfos;
import com.schneiderautomation.dt.DT;
import com.schneiderautomation.namespace.VarLookupInterface;
import com.schneiderautomation.vars.SymbolItem;
import com.schneiderautomation.vars.VarInfo;
import com.zentevo.rde.sacomm.Rde;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VarSelect extends JDialog implements ActionListener, ListSelectionListener, TextListener, ItemListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Static, so the bundle loaded by the latest constructor, in its language, serves getString
     * for every instance.
     */
    private    static ResourceBundle strings;

    private    static final short VT_STRUCT = 2; // see SymbolItem

    // row format: name, type, comments
    private    static final int WIDTH_NAME = 250;
    private    static final int WIDTH_TYPE = 70;
    /**
     * At least WIDTH_NAME characters long, so padColumn can cut any needed number of spaces from
     * it.
     */
    private    static final String SPACES;

    /**
     * Passed unchanged as the first argument of every BrowseVariableScope call.
     */
    private    static final int TYPE_ID = 0xFFFF;

    private    FontMetrics fm;
    /**
     * Pixel width of one space in the list font, set at the end of the constructor and used as the
     * divisor in padColumn.
     */
    private    int cxSpace = 1;

    private    TextField varNameFilter;
    private    JCheckBox varTypeFilter;
    private    JButton okButton, applyButton;
    private    JButton cancelButton;
    private    JButton namespaceButton;
    private    JButton dataDictionaryButton;

    private    VarSelectOwner owner;

    private    VarSortVector vars;
    private    BitSet dtFilter;

    private    DefaultListModel listModel;
    private    JList list;
    private    JScrollPane varList;

    private    JLabel showOnlyLabel;
    private    JLabel workingLabel;

    static
    {
        StringBuffer s = new StringBuffer ();
        // Grows in steps of ten spaces until it reaches 250, which takes 25 appends and ends at
        // exactly 250 characters.
        while (s.length() < WIDTH_NAME)
            s.append ("          ");
        SPACES = new String (s);
    }

    public VarSelect (java.awt.Frame parent, VarSelectOwner dlgOwner, boolean modal, boolean multiSelect)
    {
        // Defaults to a light gray background and the default locale's language.
        this(parent, dlgOwner, modal, multiSelect, Color.lightGray, Locale.getDefault().getLanguage());
    }

    public VarSelect (java.awt.Frame parent, VarSelectOwner dlgOwner, boolean modal, boolean multiSelect, Color color, String lang)
    {
        super (parent, modal);

        owner = dlgOwner;

        try {
            // A failed load is printed and leaves strings as it was; if it was still null, every
            // getString returns "resources not loaded".
            strings = ResourceBundle.getBundle("com.zentevo.rde.sacomm.lookup.VarSelectStrBundle", new Locale(lang,""));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // create list with var
        listModel = new DefaultListModel();
        // Placeholder row shown until the first filterVars() replaces the list contents.
        listModel.addElement("Empty String");
        list = new JList(listModel);
        list.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
        varList = new JScrollPane(list);
        varList.setPreferredSize(new Dimension(400, 300));
        list.addListSelectionListener (this);
	// Single or multiple selection follows the multiSelect argument, and getSelection returns one
	// name per selected row either way.
	list.setSelectionMode(multiSelect
	    ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
	    : ListSelectionModel.SINGLE_SELECTION);

        // create panel
        varNameFilter = new TextField (20);

        okButton = new JButton (getString ("OK_BTN_LBL"));
        okButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
        applyButton = new JButton (getString ("APPLY_BTN_LBL"));
        applyButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
        cancelButton = new JButton (getString ("CANCEL_BTN_LBL"));
        cancelButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
        namespaceButton = new JButton (getString ("NAMESPACE_VARIABLES"));
        namespaceButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
        dataDictionaryButton = new JButton (getString ("DATA_DICTIONARY_VARIABLES"));
        dataDictionaryButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       
        vars = new VarSortVector ();

        //// Add action listeners
        varNameFilter.addTextListener (this);
        okButton.addActionListener (this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener (this);
        namespaceButton.addActionListener(this);
        dataDictionaryButton.addActionListener(this);
        
        // Labels
        showOnlyLabel = new JLabel(getString ("SHOW_ONLY_LBL"));
        showOnlyLabel.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
        workingLabel = new JLabel(getString ("GET_DATA_DICT"));
        workingLabel.setFont(new Font("Arial Unicode MS", Font.BOLD, 12));
        workingLabel.setForeground(Color.RED);
        
        //// Add window listeners
        addWindowListener (new WindowAdapter ()
        {
            public void windowClosing (WindowEvent e)
            {
                dispose ();
            }
            public void windowClosed (WindowEvent e)
            {
                // The dialog was closed, notify the owner
                VarSelect.this.owner.varSelectClosed();
            }
        });

        // Button panels: apply is only offered when non-modal
        Panel topButtonPanel = new Panel();
        topButtonPanel.add(namespaceButton);
        // Starts disabled while the dictionary button is enabled; the two buttons swap enabled
        // state each time one of them is used.
        namespaceButton.setEnabled(false);
        topButtonPanel.add(dataDictionaryButton);
        Panel bottomButtonPanel = new Panel();
        bottomButtonPanel.add (okButton);
        // The Apply button joins the panel only for non-modal dialogs, and it is the one button
        // that sends the selection without closing.
        if (!modal) bottomButtonPanel.add(applyButton);
        bottomButtonPanel.add (cancelButton);	
        
        setBackground (color);
    
        //// Add components
        setTitle (getString ("TITLE"));
        setLayout (new GridBagLayout ());
        GridBagConstraints constraints = new GridBagConstraints ();
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(topButtonPanel, constraints);
        
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy++;
        add (showOnlyLabel, constraints);
        constraints.gridx = 1;
        add (varNameFilter, constraints);
        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy++;
        add (workingLabel, constraints);
        workingLabel.setVisible(false);
        
        constraints.gridy++;
        add (varList, constraints);
        
        constraints.gridy++;
        add (bottomButtonPanel, constraints);

        //// Set size
        setResizable (false);
        // pack() fixes the natural size first; the width then gains 20 pixels and the height the
        // bottom inset.
        pack();        
        setSize (getWidth() + 20, getHeight());
        Insets insets = getInsets ();
        Dimension size = getSize ();
        setSize (size.width, size.height+insets.bottom);

        // Measured after pack(), so the font metrics belong to the list as displayed.
        fm = getFontMetrics (list.getFont ());
        cxSpace = fm.stringWidth (" ");
    }

    public synchronized void setDatatypeFilter (BitSet filter)
    {
        dtFilter = filter;
    }

    public void showMe ()
    {
        filterVars ();
        show ();
    }

    public void hideMe ()
    {
        dispose ();
    }

    /**
     * Replaces the whole variable set with every symbol the lookup enumerates; the list on screen
     * changes only at the next filterVars().
     */
    public synchronized void initSelection (VarLookupInterface varLookup) throws Exception
    {
        vars.removeAllElements ();

        VarInfo var;
        Enumeration symbols = varLookup.getSymbols ();
        while (symbols.hasMoreElements ())
        {
            var = (VarInfo) symbols.nextElement ();
            vars.addElement (var);
        }
    }

    /**
     * Cuts each selected row at its first space, which padColumn always places right after the
     * name, so a name containing a space is returned only up to that space. It also clears the
     * selection and disables OK and Apply.
     */
    public synchronized String[] getSelection ()
    {
        Object[] tmpSelection = list.getSelectedValues();
        String[] selection = new String[tmpSelection.length];
        
        for(int i = 0 ; i < tmpSelection.length ; i++)
        {
            String item = (String)tmpSelection[i];
            selection[i] = item.substring(0, item.indexOf(" "));
        }
        
        list.clearSelection();
        okButton.setEnabled (false);
        applyButton.setEnabled (false);
        return selection;
    }
    
    private void hideAll()
    {
        varNameFilter.setVisible(false);
        okButton.setVisible(false);
        applyButton.setVisible(false);
        cancelButton.setVisible(false);
        namespaceButton.setVisible(false);
        dataDictionaryButton.setVisible(false);
        varList.setVisible(false);
        showOnlyLabel.setVisible(false);
    }
    private void showAll()
    {
        varNameFilter.setVisible(true);
        okButton.setVisible(true);
        applyButton.setVisible(true);
        cancelButton.setVisible(true);
        namespaceButton.setVisible(true);
        dataDictionaryButton.setVisible(true);
        varList.setVisible(true);
        showOnlyLabel.setVisible(true);
    }
    
    /**
     * getSelection() runs first for every event, so any button clears the selection and disables
     * OK and Apply. OK and Apply forward only a non-empty selection, OK and Cancel dispose the
     * dialog, and the namespace and dictionary buttons switch the variable source.
     */
    public synchronized void actionPerformed (ActionEvent evt)
    {
        String[] selection = getSelection ();
        // If "apply" or "OK" was pressed send the selections
        if ((evt.getSource() == applyButton || evt.getSource () == okButton) && selection.length > 0)
            owner.varSelectionPerformed (new VarSelectEvent (this, selection));

        if (evt.getSource () == cancelButton || evt.getSource () == okButton)
            dispose ();
        // Otherwise apply the filter, do redrawing
        if (evt.getSource () == varTypeFilter)
            filterVars ();
        else if(evt.getSource () == namespaceButton)
        {
            namespaceButton.setEnabled(false);
            dataDictionaryButton.setEnabled(true);
            try {
                // A failure, such as a missing comm object, restores the button states so the
                // namespace source can be tried again.
                initSelection(Rde.getMComm().getVarLookup());
                Rde.setLookupActive(true);
                showMe();
            } catch (Exception e) {
                namespaceButton.setEnabled(true);
                dataDictionaryButton.setEnabled(false);
                e.printStackTrace();
                System.err.println("m_comm must be null");
            }
        }
        else if(evt.getSource () == dataDictionaryButton)
        {
            workingLabel.setVisible(true);
            namespaceButton.setEnabled(true);
            dataDictionaryButton.setEnabled(false);
            hideAll();
            
            // Call in a background process to prevent from locking up the GUI
            try
            {
                // doInBackground runs off the event thread; done() runs back on it, and get()
                // rethrows a background failure, which leaves the controls hidden and changes the
                // working label to an error text.
                SwingWorker worker = new SwingWorker<Boolean, Void>(){
                    @Override
                    public Boolean doInBackground() throws Exception 
                    {
                        initDataDictionaryVariables();
                        return true;
                    }
                    @Override
                    public void done() {
                        try
                        {
                            Boolean go = get();
                            if(go)
                            {
                                workingLabel.setVisible(false);
                                showAll();
                                showMe();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            workingLabel.setText("Error Completing Request");
                        }
                    }
                };   
                worker.execute();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                workingLabel.setVisible(false);
                showAll();
                showMe();
                JOptionPane.showMessageDialog(null, "An error occurred during variable retrieval. Please see Java Console.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    /**
     * Browses the host's variable scope page by page, starting at index 0 and following nextIndex
     * until the server returns 0. It collects each variable's symbol and type id, then keeps only
     * type ids 0 to 25 as VarInfo entries carrying the name and type id with every other field
     * blank or zero.
     */
    private synchronized void initDataDictionaryVariables() throws Exception
    {   
        Umas browser;
        ScopeInfos scopeInfo = null;
        VarInfo newVariable = null;
        VariableInfos vis = null;
        Vector<com.schneider_electric.ws.umas.VarInfo> variableInformation = null;
        Vector<VariableInfos> variableInfoVector = new Vector<VariableInfos>();
        int typeId = 0;
        int nextIndex = 0;
        
        vars.removeAllElements();
        browser = new Umas();
        // The host name from Rde becomes the base URL for every browse call.
        browser.setBaseUrl("http://" + Rde.getMHost());
        
        // Get the whole list
        do
        {
            scopeInfo = browser.BrowseVariableScope(TYPE_ID, nextIndex);
            variableInformation = scopeInfo.getVarInfos();
            for (int vI = 0; vI < variableInformation.size(); vI ++)
            {
                VariableInfos varInfos = new VariableInfos();
                varInfos.setSymbol((variableInformation.elementAt(vI).getvarName()));
                varInfos.setTypeID(variableInformation.elementAt(vI).getvarTypeId().longValue());
                variableInfoVector.add(varInfos);
            }
            nextIndex = scopeInfo.getnextIndex().intValue();
        } while(nextIndex != 0);
        
        // Add relevant variables to RDE Lite list
        for(int v = 0; v < variableInfoVector.size(); v ++)
        {
            vis = variableInfoVector.get(v);
            typeId = vis.getTypeID().intValue();
            // type id is between 0 and 25
            if( typeId < 26 && typeId > -1)
            {
                newVariable = new VarInfo(vis.getSymbol(), "", 0L, 0, typeId, (short) 0, (short) 0, false, "", "", "", "");
                vars.addElement(newVariable);
            }
        }
    }
    public synchronized void textValueChanged (TextEvent evt)
    {
        filterVars ();
    }

    public synchronized void itemStateChanged (ItemEvent evt)
    {
    }

    /**
     * Rebuilds the whole list model and disables OK and Apply, since the old selection disappears
     * with the rebuild. With filter text "mo", a variable named "Motor1" is kept by its name, and
     * a variable is also kept when its type name starts with "mo"; an empty filter keeps
     * everything.
     */
    private synchronized void filterVars ()
    {
        okButton.setEnabled (false);
        applyButton.setEnabled (false);
        String nameFilter = varNameFilter.getText ().toLowerCase ();
        boolean fHideStructs = false;

        listModel.clear(); 

        StringBuffer name, type, comment;
        for (int i = 0; i < vars.size (); i++)
        {
            VarInfo var = vars.elementAt (i);
            String varName = var.getName ();

            // A null dtFilter lets every datatype through; otherwise the variable's datatype
            // indexes the bit set.
            if (((dtFilter == null || dtFilter.get (var.getDataType ())) &&
                    (nameFilter.length () == 0 ||
                     varName.toLowerCase ().startsWith (nameFilter) ||
			DT.typeNames[var.getDataType ()].toLowerCase ().startsWith (nameFilter))) &&
		(!fHideStructs || var.getVariableType () != VT_STRUCT))
            {
                name = new StringBuffer (varName);
		type = new StringBuffer (DT.typeNames[var.getDataType()]);
		comment = new StringBuffer();
		if (var instanceof SymbolItem)
	        {
		comment.append (((SymbolItem) var).getComments ());
		// The type column is padded only when a comment follows it, so rows without comments carry
		// no trailing spaces.
		if (comment.length() > 0)
		    padColumn (type, WIDTH_TYPE); // make the comments line up if they are there
		}
		padColumn (name, WIDTH_NAME);

                listModel.addElement (name.toString() + type.toString() + comment.toString());
            }
        }
    }

    /**
     * Appends one space, then fills the remaining pixel width with whole spaces. For a name 130
     * pixels wide with the space included and a 4-pixel space, (250 - 130) / 4 = 30 spaces are
     * added; a column already wider than the width gets only the single space.
     */
    private void padColumn (StringBuffer column, int width)
    {
        column.append (" ");
        int nSpace = (width-fm.stringWidth (column.toString())) / cxSpace;
        if (nSpace > 0)
            column.append (SPACES.substring (0, nSpace));
    }

    /**
     * A missing key is shown as the key in angle brackets, such as "<TITLE>", so the dialog still
     * builds.
     */
    private String getString(String key) {
        String s = null;
        try {
            s = strings != null ? strings.getString (key) : "resources not loaded";
        }
        catch (MissingResourceException e) {
            s = "<" + key + ">";
        }
        return s;
    }

	public void valueChanged(ListSelectionEvent e) {
		// getSelectedIndex() is -1 only when nothing is selected, so OK and Apply are enabled
		// exactly while at least one row is selected.
		boolean fHaveSelected = list.getSelectedIndex() != -1;
		okButton.setEnabled(fHaveSelected);
		applyButton.setEnabled (fHaveSelected);
	}
}
