/*
 * Connects rows of a table model to live device values read and written through a CommBean, and
 * runs a small text animation while polling is active. start() reads the polling rate from the
 * model, builds one LiveDataValue per row into m_dataList, starts the CommBean and then a thread
 * that runs run(). write() and changeFormat() both look rows up in m_dataList by row index, so
 * they depend on the list built by the last start(). stop() deregisters every value, stops the
 * CommBean and the animation thread, and returns the state to READY; dispose() also disconnects.
 */
package com.zentevo.rde.sacomm;

import com.schneiderautomation.dt.DT;
import com.schneiderautomation.dt.FT;
import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.SetNumber;
import com.schneiderautomation.factorycast.SetRef;
import com.schneiderautomation.factorycast.SetString;
import com.zentevo.rdelite.IDeviceAdapter;
import com.zentevo.rdelite.ITableModel;
import com.zentevo.rdelite.IView;

import java.util.Vector;

public class RdeSACommAdapter implements IDeviceAdapter, Runnable
{
    private ITableModel m_tableModel;
    private IView       m_view;

    private CommBean        m_comm;
    /**
     * One entry per table row, with the list index equal to the row index; rows that have neither
     * a name nor an address hold null.
     */
    private Vector<Object>  m_dataList;

    static final int READY  = 1;
    static final int RUN    = 2;
    static final int ERROR  = 10;

    /**
     * Starts at 0, init() sets READY and start() sets RUN; isStarted() treats both RUN and ERROR
     * as running.
     */
    private int m_state = 0;      // stopped

    // data set
    private SetNumber m_nbrSetter;
    private SetString m_strSetter;


    /**
     * Each entry wraps the previous one in one more pair of angle brackets, giving "<>", "<<>>",
     * up to "<<<<<>>>>>" for index 4; run() shows them in turn.
     */
    String [] m_chenillard = new String [5];
    private Thread m_aniThread;
    /**
     * Milliseconds per animation frame, so the five frames repeat every 2.5 seconds.
     */
    private static final  long ANIM_RATE = 500;

    public RdeSACommAdapter ()
    {
        super ();
        m_chenillard[0] = "<>";
        for (int i = 1; i < m_chenillard.length; i++)
            m_chenillard[i] = "<" + m_chenillard[i-1] + ">";
        m_comm      = new CommBean ();
        m_dataList  = new Vector<Object> ();
        // Both setters are built once on the CommBean's server and reused; write() sets their
        // address and value again before every send.
        m_nbrSetter = new SetNumber (m_comm.getServer());
        m_strSetter = new SetString (m_comm.getServer());
    }

    public CommBean getComm () { return m_comm; }

    /**
     * Looks the row's value up by row index, so a row past the end of the list throws; null
     * placeholder rows are skipped, otherwise the new format is stored and displayValue(null) is
     * called on the value.
     */
    public void changeFormat (int row, int formatId)
    {
        LiveDataValue v = (LiveDataValue) m_dataList.elementAt (row);
        if (v == null) return;
        v.setFormat (formatId);
        v.displayValue (null);
    }

    /////////////////////////////////////////////////////////////////
    // interface to adapter
    /////////////////////////////////////////////////////////////////
    public void init () throws Exception
    {
        m_state = READY;
    }

    public void setRate (int rate)
    {
        m_comm.setPollingDelay (rate);
    }

    /**
     * init() forces READY first, so the READY check below holds after a normal bind; an exception
     * from binding leaves the state READY with the CommBean not started.
     */
    public void start () throws Exception
    {
        init ();
        setRate (m_tableModel.getRate ());

        bindModelToSaComm ();

        if (m_state == READY)
        {
            m_state = RUN;
            m_comm.start ();
            m_view.message ("$STARTED$");

            // The thread is created only when none exists, so a second start() while running keeps
            // the one already animating.
            if (m_aniThread == null)
            {
                m_aniThread = new Thread (this);
                m_aniThread.start ();
            }
        }
        else
            stop ();
    }
    
    /**
     * Returns at once unless the state is RUN or ERROR; an exception from the CommBean's stop is
     * printed and does not prevent the state reset.
     */
    public void stop ()
    {
        if (!isStarted ())
            return;

        unbindModelFromSAComm ();
        try {
            m_comm.stop ();
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
        m_view.message ("$STOPPED$");
        m_state = READY;

        // interrupt() wakes the sleep in run(), whose catch ends the loop; join() waits for that,
        // so no late frame can overwrite the empty stats shown below.
        m_aniThread.interrupt ();
        try {
            m_aniThread.join ();
        }
        catch (InterruptedException e) {}
        m_aniThread = null;
        m_view.displayStats ("", null, null);
    }

    public void dispose ()
    {
        stop ();
        try {
            m_comm.disconnect ();
        }
        catch (Exception e) { }
    }

    public void setModel (ITableModel aTableModel)
    {
        m_tableModel = aTableModel;
    }

    public void setView (IView aView)
    {
        m_view = aView;
    }

    /**
     * The row arrives as an Integer and is used directly as an index into m_dataList; the outcome
     * is reported through the view rather than thrown for bad numbers or send failures.
     */
    public void write (Object rowInteger, String aValue) throws Exception
    {
        int row = ((Integer) rowInteger).intValue ();

        m_tableModel.getModelRowNode (row);

        LiveDataValue v = (LiveDataValue) m_dataList.elementAt (row);

        SetRef setter;
        // Datatype 9 takes the string setter, which gets the address, the quantity and the raw
        // text unparsed, so an empty text is sent as is.
        if (v.getDatatype() == 9)
        {
            m_strSetter.setAddress (v.getAddress ());
            m_strSetter.setQuantity (v.getQuantity());
            m_strSetter.setValue(aValue);
            setter = m_strSetter;
        }
        else
        {
            // On the numeric path an empty input is dropped without any message.
            if (aValue.length () == 0)
                return;
            Number normalisedValue = null;
            try {
                normalisedValue = FT.parseValue (aValue, v.getFormat (), v.getDatatype ());
            }
            catch (NumberFormatException e) {
                // normalisedValue will stay null;
            }

            // Null here covers both a NumberFormatException and the parser returning null; either
            // way nothing is sent.
            if (normalisedValue == null)
            {
                m_view.messageDialog ("$ERR_BAD_NUM_VALUE$");
                return;
            }

            m_nbrSetter.setAddress (v.getAddress());
            m_nbrSetter.setDatatype (v.getDatatype());
            m_nbrSetter.setValue (normalisedValue);
            setter = m_nbrSetter;
        }

        try {
            // The same call sends for both setter kinds; only the view's status text tells success
            // from failure.
            setter.sendValues ();
        }
        catch (Exception e) {
            m_view.message ("Write error");
            return;
        }
        m_view.message ("Write OK");
    }
    // return TRUE if the adapter is running or in error mode
    public boolean isStarted ()
    {
        // ERROR counts as started so that stop() still tears down an adapter in error.
        if (m_state == RUN || m_state == ERROR)
            return true;
        else
            return false;
    }

    // Return TRUE if the adapter is ready
    public boolean isReady ()
    {
        if (m_state == READY)
            return true;
        else
            return false;
    }

    public boolean isTypeReadonly (String aType)
    {
        return false;
    }

    ///////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////

    /**
        Bind UI model items with adapter values
        Set live data values
        Throw Exception if problem.
    */
    private void bindModelToSaComm () throws Exception
    {
        // Appends exactly one entry per row to a cleared list, so entries left by a start whose
        // binding threw are deregistered and not doubled. The name is monitored, with the address as
        // fallback.
        clearDataList ();
        int rowCount = m_tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            Object rowNode = m_tableModel.getModelRowNode (i);

            // Read per row from the model each start, so edits to the table take effect on the
            // next start().
            String address = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_NAME);
            if (address == null || address.equals (""))
            {
                address = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_ADDRESS);
                // if there are no address or variable name set object to null for the value vector.
                if (address == null || address.equals(""))
                {
                    // A null placeholder keeps the index equal to row i, which write() and
                    // changeFormat() rely on.
                    m_dataList.addElement(null);
                    continue;
                }
            }

            String strTmp = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_TYPE);
            short dataType = DT.getNumericDataType (DT.toDT(strTmp));
            
            strTmp = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_FORMAT);
            int dataFormat = FT.toFT(strTmp);

            boolean isReadOnly = false;

            // Added to the list before activation, so the entry for row i stays at index i even if
            // activation or register() throws.
            LiveDataValue data = new LiveDataValue (m_view, i, m_comm);
            m_dataList.addElement (data);

            if (dataType == 9)
            {
                short length;
                try {
                    // Any exception from the lookup, including an unknown name, falls back to a
                    // length of 1.
                    length = m_comm.getVarLookup ().get(address).getMaxStrLen();
                }
                catch (Exception ex) {
                    // Default is 1
                    length = 1;
                }
                data.activateString(address, length, isReadOnly);
            }
            else
                data.activateNumber(address, dataType, dataFormat, isReadOnly);
            data.register();
        }
    }

    /**
     * Synchronized on the adapter, so two unbinds cannot clear the list at the same time.
     */
    private synchronized void unbindModelFromSAComm ()
    {
        clearDataList ();
    }
    /**
        clear the data list
    */
    private void clearDataList ()
    {
        int n = m_dataList.size();
        LiveDataValue data;
        for (int i = 0; i < n; i++)
        {
            data = (LiveDataValue) m_dataList.elementAt(i);
            if (data != null)
                data.deactivate ();
        }
        m_dataList.removeAllElements ();
    }

    /**
     * Animation loop of the thread created in start(): shows one frame, advances the index with
     * wraparound from 4 to 0, and sleeps; it ends only when an exception, such as the interrupt
     * from stop(), leaves the loop.
     */
    public void run ()
    {
        int i = 0;
        try {
            for (;;)
            {
                m_view.displayStats (m_chenillard[i], null, null);
                if (++i == m_chenillard.length)
                    i = 0;
                Thread.sleep (ANIM_RATE);
            }
        }
        catch (Exception ex) {}
    }
}
