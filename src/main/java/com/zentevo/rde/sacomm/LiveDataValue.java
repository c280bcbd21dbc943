package com.zentevo.rde.sacomm;

import com.schneiderautomation.dt.FT;
import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.MonitorNumber;
import com.schneiderautomation.factorycast.MonitorRef;
import com.schneiderautomation.factorycast.MonitorString;
import com.zentevo.rdelite.IView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A single Live Data value cell of a view row, backed by a Monitor.
 */
class LiveDataValue implements PropertyChangeListener {
    private IView
        m_view;
    private int
        m_row;
    private CommBean
        m_comm;
    private MonitorRef
        m_monitor;
    private boolean
        m_isActive,
        m_isReadOnly = true;
    private int
        m_dataFormat;
        // m_dataFormat is not used by MonitorString
    private Object
        m_value;

    /**
     * Constructor for a Live Data cell
     */
    LiveDataValue(IView view, int row, CommBean comm) {
        m_view = view;
        m_row = row;
        m_comm = comm;
        // A new cell always starts with a numeric monitor. The activate methods swap the monitor
        // type and move this listener with it.
        m_monitor = new MonitorNumber(comm.getAdaptor());
        m_monitor.addPropertyChangeListener(this);
    }

    /**
     * Indicates Live Data is active.
     * @return true if live data is active
     */
    boolean isActive() {
        return m_isActive;
    }

    /**
     * Indicates Live Data is read-only
     */
    boolean isReadOnly() {
        return m_isReadOnly;
    }

    /**
     * @return This Live Data value cell's protocol address
     */
    String getAddress() {
        return m_monitor.getAddress();
    }

    /**
     * @return This Live Data value cell's protocol data type
     */
    short getDatatype() {
        return m_monitor.getDatatype();
    }

    /**
     * @return This Live Data value cell's protocol data quantity
     */
    short getQuantity() {
        return m_monitor.getQuantity();
    }

    /**
     * @return This Live Data value cell's View row
     */
    synchronized int getRow() {
        return m_row;
    }

    /**
     * Set the view row of this Live Data value cell.
     */
    synchronized void setRow(int row) {
        m_row = row;
    }

    /**
     * Allow external access to the format
     */
    synchronized int getFormat() {
        return m_dataFormat;
    }

    /**
     * Set Live Data value numeric format; ignored if string.
     * @param idFormat a numeric format
     */
    void setFormat(int idFormat) {
        if (m_monitor instanceof MonitorNumber) {
            synchronized (this) {
                m_dataFormat = idFormat;
                m_monitor.isRegistered();
                ((MonitorNumber) m_monitor).getValue();
            }
        }
    }

    /**
     * Activate a string Live Data value cell.
     * Protocol info should be ignored by data type
     * @param address protocol start address
     * @param maxlen protocol data length
     * @param fReadOnly display read-only
     */
    synchronized void activateString(
    String address, short maxlen, boolean fReadOnly) {
        // Deactivating first deregisters the old monitor and leaves the cell inactive and
        // read-only while the address and type change. The cell is active again on return but
        // stays unregistered until register() is called.
        deactivate();

        // A fixed format id is stored for strings, and setFormat leaves it unchanged while the
        // monitor is a MonitorString.
        m_dataFormat = 6;
        m_isReadOnly = fReadOnly;
        if (m_monitor instanceof MonitorNumber) {
            // switch monitor types
            m_monitor.removePropertyChangeListener(this);
            m_monitor = new MonitorString(m_comm.getAdaptor());
            m_monitor.addPropertyChangeListener(this);
        }
        m_monitor.setAddress(address);
        m_monitor.setQuantity(maxlen);
        m_isActive = true;
    }

    /**
     * Activate a numeric Live Data value cell.
     * Protocol info should be ignored by data type
     * @param address protocol start address
     * @param idDatatype protocol data type
     * @param idFormat live data value display format
     * @param fReadOnly display read-only
     */
    synchronized void activateNumber(
    String address, short idDatatype, int idFormat, boolean fReadOnly) {
        deactivate();

        m_dataFormat = idFormat;
        m_isReadOnly = fReadOnly;

        MonitorNumber mn;
        if (m_monitor instanceof MonitorString) {
            // switch monitor types
            m_monitor.removePropertyChangeListener(this);
            // With no new address, the string monitor's address carries over to the new numeric
            // monitor.
            if (address == null) {
                address = m_monitor.getAddress();
            }
            m_monitor = mn = new MonitorNumber(m_comm.getAdaptor());
            m_monitor.addPropertyChangeListener(this);
        }
        else mn = (MonitorNumber) m_monitor;
        // A null address keeps the address the existing numeric monitor already has.
        if (address != null) {
            m_monitor.setAddress(address);
        }
        mn.setDatatype(idDatatype);
        m_isActive = true;
    }

    /**
     * Stop this Live Data value; leave cell as is.
     * Idempotent.
     * Can be called in conjunction with activate to reset the
     * Live Data value cell to a known state while making changes.
     */
    synchronized void deactivate() {
        m_isActive = false;
        m_isReadOnly = true;
        deregister();
    }

    /**
     * Register the Monitor of an active Live Data value.
     * @return true if the value is active and its Monitor was not already registered.
     */
    synchronized boolean register() {
        // Inactive cells are never registered, and an already registered monitor is not registered
        // twice.
        if (m_isActive && (! m_monitor.isRegistered())) {
            m_monitor.register();
            return true;
        }
        return false;
    }

    /**
     * De-register the Monitor of this Live Data value.
     * No damage is done if the Monitor is not currently registered.
     */
    synchronized void deregister() {
        // This guard makes repeated deregister and deactivate calls harmless.
        if (m_monitor.isRegistered()) {
            m_monitor.deregister();
        }
    }

    /**
     * Handle property changes.  Notify the view of value or status change.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();

        if (prop.equals("value")) {
            displayValue(evt.getNewValue());
        }
        else if (prop.equals("registered")) {
            // Losing registration or subscription clears the status cell.
            if (! m_monitor.isRegistered()) {
                // clear error status
                displayValueStatus("");
            }
        }
        else if (prop.equals("subscribed")) {
            if (! m_monitor.isSubscribed()) {
                // clear error status
                displayValueStatus("");
            }
        }
        else if (prop.equals("subscribeStatus")) {
            String msg = (String) evt.getNewValue();
            // A non-empty message is shown whether or not the monitor is subscribed, and an empty
            // one shows "OK".
            if (msg.length() > 0) {
                if (m_monitor.isSubscribed()) {
                    // display error status
                    displayValueStatus(msg);
                }
                else {
                    displayValueStatus(msg);
                }
            }
            else {
                // clear error status with OK
                displayValueStatus("OK");
            }
        }
    }

    /**
     * Display status at view row
     */
    void displayValueStatus(String status) {
        // Status and value go to this cell's current row, so setRow moves both.
        m_view.setViewCellValue(m_row, Rde.COLUMN_STATUS, status);
    }

    /**
     * Display value at view row
     * @param value the new value, or null to redisplay the last one
     */
    void displayValue(Object value) {
        String strValue;
        // A null value keeps the cached value, so a call with null redraws it, for example after
        // the format changes.
        if (value != null) {
            m_value = value;
        }
        if (m_monitor instanceof MonitorNumber) {
            // The cached value must be a Number here. It is formatted with the current format and
            // the monitor's data type.
            strValue = FT.formatValue((Number) m_value, getFormat(), getDatatype());
        }
        else {
            strValue = (String) m_value;
        }
        m_view.setViewCellValue(m_row, Rde.COLUMN_VALUE, strValue);
    }

}
