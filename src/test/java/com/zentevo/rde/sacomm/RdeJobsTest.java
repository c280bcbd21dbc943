/*
 * Each test starts Rde through RdeTestSupport and drives one user job through it: starting,
 * browsing tables, editing a row, looking up symbols, animating, writing values, changing the PLC
 * address or closing. After each job it checks table cells, edit panel fields and the status line.
 * The static helpers at the end are also used by RdeRulesTest; they run clicks on the event thread
 * and find the lookup dialog and its Swing components. The After method destroys the program and
 * removes the files the tests leave in the working folder.
 */
package com.zentevo.rde.sacomm;

import static com.zentevo.rde.sacomm.RdeTestSupport.*;
import static org.junit.Assert.*;

import com.schneiderautomation.factorycast.SetNumber;
import com.zentevo.rde.sacomm.lookup.VarSelect;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job of the standalone program, through Rde as Rde.main joins it.
 */
public class RdeJobsTest
{
  private Rde rde;

  @After
  public void close()
  {
    // Tests that destroy Rde themselves set this field to null, so destroy is not called a second
    // time here.
    if (rde != null)
      rde.destroy();
    new File("rdt/password.rde").delete();
    new File("rdt.zip").delete();
  }

  @Test
  public void startShowsTheTablesStoppedAndConnected() throws Exception
  {
    rde = start();
    assertEquals("Empty", rde.getString(rde.getItem(rde.find("treeView"), 0), "text"));
    // With no rdt.zip in the folder, the default table from setDefaultTableParam is shown, named
    // Empty, with 32 empty rows and rate 200.
    assertEquals(32, rde.getCount(rde.find("tableView")));
    assertEquals("200", rde.getString(rde.find("rateField"), "text"));
    rde.destroy();

    // The second start finds rdt.zip in the working folder, and the address field then shows it as
    // host:archive.
    writeArchive(new File("rdt.zip"), TABLES);
    rde = start();
    assertEquals("Pumps", rde.getString(rde.getItem(rde.find("treeView"), 0), "text"));
    assertEquals("Value", rde.getColumnName(Rde.COLUMN_VALUE));
    // TABLES gives this row only the name Motor_Speed, so its address, type and tooltip are filled
    // in from the symbols.
    assertEquals("%MW100", cell(rde, 0, Rde.COLUMN_ADDRESS));
    assertEquals("INT", cell(rde, 0, Rde.COLUMN_TYPE));
    assertEquals("Motor_Speed", rde.getString(edit(rde, "name"), "text"));
    assertEquals("Stopped", status(rde));
    assertEquals("localhost:rdt.zip", rde.getString(rde.find("tcpAddress"), "text"));
    // No message dialog is open after a successful start.
    assertNull(rde.find("messageBody"));
  }

  @Test
  public void aTableShowsItsRowsAndCompletesSymbols() throws Exception
  {
    rde = startWith(TABLES);
    Object table = rde.find("tableView");
    assertEquals(3, rde.getCount(table));
    assertEquals("%MW100", cell(rde, 0, Rde.COLUMN_ADDRESS));
    assertEquals("INT", cell(rde, 0, Rde.COLUMN_TYPE));
    assertEquals("Motor speed setpoint", rde.getModelCellValue(0, Rde.COLUMN_TOOLTIP));
    // The rate field shows the Pumps table's own rate of 100, not the default 200.
    assertEquals("100", rde.getString(rde.find("rateField"), "text"));

    clickRow(rde, 2);
    Object tree = rde.find("treeView");
    // The tree selection replaces row 2's selection; the edit panel then shows row 0 of Second,
    // because treeNodeSelected edits the selected row after the table is shown.
    rde.treeNodeSelected(rde.getItem(tree, 1));
    assertEquals(1, rde.getCount(table));
    assertEquals("%MW30", cell(rde, 0, Rde.COLUMN_ADDRESS));
    assertEquals("%MW30", rde.getString(edit(rde, "address"), "text"));
  }

  @Test
  public void aSelectedRowFillsTheEditPanel() throws Exception
  {
    rde = startWith(TABLES);
    clickRow(rde, 1);
    assertEquals("%MW20", rde.getString(edit(rde, "address"), "text"));
    assertEquals("UINT", rde.getString(edit(rde, "type"), "text"));
    // A word row like this UINT one offers every word type and five formats, including Time.
    assertEquals("INT,UINT,WORD,DINT,UDINT,DWORD,REAL,TIME,STRING", choices(rde, edit(rde, "type")));
    assertEquals("Decimal,Hexadecimal,Binary,ASCII,Time", choices(rde, edit(rde, "format")));
    assertEquals("Decimal", rde.getString(edit(rde, "format"), "text"));
    assertFalse(rde.getBoolean(edit(rde, "readonly"), "selected"));
    // Applying the unchanged row keeps its type in both the cell and the edit panel.
    rde.xulApply();
    assertEquals("UINT", cell(rde, 1, Rde.COLUMN_TYPE));
    assertEquals("UINT", rde.getString(edit(rde, "type"), "text"));

    clickRow(rde, 0);
    assertEquals("Motor_Speed", rde.getString(edit(rde, "name"), "text"));
    // A symbol-only row offers only its symbol's type and locks its address field.
    assertEquals("INT", choices(rde, edit(rde, "type")));
    assertFalse(rde.getBoolean(edit(rde, "address"), "enabled"));
  }

  @Test
  public void aRowIsEditedByAddress() throws Exception
  {
    rde = start();
    clickRow(rde, 0);
    Object address = edit(rde, "address");
    // Enter validates the address; %i07 selects readonly.
    type(rde, address, "%i07\n");
    assertTrue(rde.getBoolean(edit(rde, "readonly"), "selected"));
    rde.setString(address, "text", "");
    // Before Enter, the type choices are EBOOL,BOOL. The Enter that follows validates %mw5, clears
    // readonly and offers the word types.
    type(rde, address, "%mw5");
    assertEquals("EBOOL,BOOL", choices(rde, edit(rde, "type")));
    type(rde, address, "\n");
    assertFalse(rde.getBoolean(edit(rde, "readonly"), "selected"));
    assertEquals("INT,UINT,WORD,DINT,UDINT,DWORD,REAL,TIME,STRING", choices(rde, edit(rde, "type")));
    choose(rde, edit(rde, "type"), "DINT");
    // DINT drops Time from the formats that UINT offered.
    assertEquals("Decimal,Hexadecimal,Binary,ASCII", choices(rde, edit(rde, "format")));
    choose(rde, edit(rde, "format"), "Hexadecimal");
    rde.xulApply();
    // Apply stores the address upper-cased: %mw5 becomes %MW5.
    assertEquals("%MW5", cell(rde, 0, Rde.COLUMN_ADDRESS));
    assertEquals("DINT", cell(rde, 0, Rde.COLUMN_TYPE));
    assertEquals("Hexadecimal", rde.getModelCellValue(0, Rde.COLUMN_FORMAT));

    clickRow(rde, 1);
    rde.setString(edit(rde, "address"), "text", "%Q1");
    // %Q1 is rejected on apply; the status says so and the cell stays empty.
    rde.xulApply();
    assertEquals("Invalid address", status(rde));
    assertEquals("", cell(rde, 1, Rde.COLUMN_ADDRESS));
  }

  @Test
  public void theLookupFillsRowsWithTheChosenSymbols() throws Exception
  {
    rde = start();
    clickRow(rde, 2);
    rde.xulExecLookup();
    VarSelect dialog = lookupDialog();
    // The lookup button stays disabled while the dialog is open.
    assertFalse(rde.getBoolean(edit(rde, "lookup"), "enabled"));
    JList<?> list = find(dialog, JList.class, null);
    assertEquals(8, list.getModel().getSize());
    // Each list entry shows the name, the type and the comment, separated by spaces.
    assertTrue(list.getModel().getElementAt(0).toString().matches("Alarm +EBOOL +Alarm active"));

    TextField filter = find(dialog, TextField.class, null);
    onEventThread(() -> filter.setText("mo"));
    // The filter matches names as well as types: "mo" leaves one entry and "ebool" leaves three.
    waitFor("the name filter", () -> list.getModel().getSize() == 1);
    onEventThread(() -> filter.setText("ebool"));
    waitFor("the type filter", () -> list.getModel().getSize() == 3);

    onEventThread(() -> {
      // Two chosen symbols fill the selected row 2 and the row after it, 3, in list order.
      list.setSelectedIndices(new int[] {0, 2});
      find(dialog, AbstractButton.class, "OK").doClick();
    });
    assertEquals("Alarm", cell(rde, 2, Rde.COLUMN_NAME));
    assertEquals("%M11", cell(rde, 2, Rde.COLUMN_ADDRESS));
    assertEquals("Pump_Run", cell(rde, 3, Rde.COLUMN_NAME));
    assertEquals("EBOOL", cell(rde, 3, Rde.COLUMN_TYPE));
    assertEquals("Alarm", rde.getString(edit(rde, "name"), "text"));
    // Polled rather than asserted at once, until the closed dialog has enabled the button again.
    waitFor("the closed lookup", () -> rde.getBoolean(edit(rde, "lookup"), "enabled"));
  }

  @Test
  public void theDataDictionaryListsEverySymbolAndFillsUnlocatedOnes() throws Exception
  {
    rde = start();
    clickRow(rde, 0);
    rde.xulExecLookup();
    VarSelect dialog = lookupDialog();
    JList<?> list = find(dialog, JList.class, null);
    onEventThread(() -> find(dialog, AbstractButton.class, "Data dictionary variables").doClick());
    // The data dictionary lists 10 symbols, where the located list had 8; the list is waited for
    // until it is showing with the new count.
    waitFor("the data dictionary", () -> list.getModel().getSize() == 10 && list.isShowing());
    assertTrue(list.getModel().getElementAt(1).toString().startsWith("Batch_Size "));

    onEventThread(() -> {
      list.setSelectedIndex(1);
      find(dialog, AbstractButton.class, "OK").doClick();
    });
    assertEquals("Batch_Size", cell(rde, 0, Rde.COLUMN_NAME));
    // A symbol with no location fills the name and the type and leaves the address empty.
    assertEquals("", cell(rde, 0, Rde.COLUMN_ADDRESS));
    assertEquals("DINT", cell(rde, 0, Rde.COLUMN_TYPE));
  }

  @Test
  public void animationShowsPolledValuesAndStatus() throws Exception
  {
    rde = startWith(TABLES);
    // animateUnanimate toggles polling; the status changes at once, and the cells change only as
    // polls arrive.
    rde.animateUnanimate();
    assertEquals("Started", status(rde));
    waitFor("polled rows", () -> "OK".equals(cell(rde, 1, Rde.COLUMN_STATUS))
      && "OK".equals(cell(rde, 0, Rde.COLUMN_STATUS)));
    // A polled UINT value shows in Decimal as a plain integer.
    assertTrue(cell(rde, 1, Rde.COLUMN_VALUE).matches("-?\\d+"));
    // stat1 takes the marker text while polling runs.
    waitFor("the marker", () -> "<>".equals(rde.getString(rde.find("stat1"), "text")));

    rde.animateUnanimate();
    assertEquals("Stopped", status(rde));
  }

  @Test
  public void aValueIsWrittenWithThePassword() throws Exception
  {
    writePassword("secret");
    rde = startWith(TABLES);
    clickRow(rde, 1);
    rde.animateUnanimate();
    waitFor("the first poll", () -> "OK".equals(cell(rde, 1, Rde.COLUMN_STATUS)));
    // A wrong password leaves a message dialog, and the password field stays, so the second try
    // below goes through the same field.
    writeValue(rde, "42", "wrong");
    assertEquals("Wrong password", rde.getString(rde.find("messageBody"), "text"));
    rde.setString(rde.find("password"), "text", "secret");
    rde.xulCheckPassword(rde.getParent(rde.find("password")), rde.find("password"));
    // The correct password closes the password field and performs the write.
    assertNull(rde.find("password"));
    assertEquals("Write OK", status(rde));
    waitFor("the written value", () -> "42".equals(cell(rde, 1, Rde.COLUMN_VALUE)));

    // No password is passed this time; the value is checked as a number first, so 4x gives the
    // numeric message.
    writeValue(rde, "4x", null);
    assertEquals("Bad numeric value", rde.getString(rde.find("messageBody"), "text"));
  }

  @Test
  public void theFormatComboChangesTheShownValue() throws Exception
  {
    rde = startWith(TABLES);
    clickRow(rde, 1);
    rde.animateUnanimate();
    waitFor("a polled value", () -> "OK".equals(cell(rde, 1, Rde.COLUMN_STATUS)));
    long value = Long.parseLong(cell(rde, 1, Rde.COLUMN_VALUE));
    choose(rde, edit(rde, "format"), "Binary");
    // Binary shows the value as 2# followed by its low 16 bits. For example, 5 gives 2#101, and a
    // long of -1 would give sixteen 1 digits.
    assertEquals("2#" + Long.toBinaryString(value & 0xFFFF), cell(rde, 1, Rde.COLUMN_VALUE));
    assertEquals("Binary", cell(rde, 1, Rde.COLUMN_FORMAT));
  }

  @Test
  public void aNewAddressReloadsTablesAndReconnects() throws Exception
  {
    // The second archive holds the same tables, with the first table renamed Other.
    writeArchive(new File("tables/other.zip"), TABLES.replace("Pumps", "Other"));
    rde = startWith(TABLES);
    Object field = rde.find("tcpAddress");
    assertEquals("localhost:tables/rdt.zip", rde.getString(field, "text"));
    assertEquals("Pumps", rde.getString(rde.getItem(rde.find("treeView"), 0), "text"));

    rde.setString(field, "text", "");
    type(rde, field, "localhost:tables/other.zip");
    // Typed text alone does not reload; only the Enter below does.
    assertEquals("Pumps", rde.getString(rde.getItem(rde.find("treeView"), 0), "text"));
    type(rde, field, "\n");
    assertEquals("Other", rde.getString(rde.getItem(rde.find("treeView"), 0), "text"));

    rde.setString(field, "text", "");
    // A host with no archive part keeps the archive typed before, as execTcpAddress changes only
    // the host, then fails to load. That leaves the main panel plus one message dialog on the
    // desktop, and the default Empty table.
    type(rde, field, "nosuchplc.invalid\n");
    assertEquals(2, rde.getItems(rde.getDesktop()).length);
    assertEquals("No connection to the PLC", rde.getString(rde.find("messageBody"), "text"));
    assertEquals("Empty", rde.getString(rde.getItem(rde.find("treeView"), 0), "text"));
    assertEquals("nosuchplc.invalid:tables/other.zip", rde.getString(field, "text"));
  }

  @Test
  public void closingDisconnectsThePlc() throws Exception
  {
    rde = startWith(TABLES);
    rde.animateUnanimate();
    // destroy returns true while polling runs and stops it. Afterwards the comm server refuses a
    // SetNumber write, so sendValues throws.
    assertTrue(rde.destroy());
    assertEquals("Stopped", status(rde));
    SetNumber setter = new SetNumber(Rde.getMComm().getServer());
    setter.setAddress("%MW1");
    setter.setValue(1);
    assertThrows(Exception.class, setter::sendValues);
    // Cleared so that the After method does not destroy a second time.
    rde = null;
  }

  @Test
  public void anUnreachablePlcAnimatesWithItsStatusStopsAndCloses() throws Exception
  {
    rde = startWith(TABLES);
    Object field = rde.find("tcpAddress");
    rde.setString(field, "text", "");
    type(rde, field, "nosuchplc.invalid:tables/rdt.zip\n");
    // The connection message dialog is closed before editing continues.
    rde.closeDialog(rde.getParent(rde.find("messageBody")));
    // Row 0 of the default table gets an address, so polling has a row that can report the
    // connection status.
    type(rde, edit(rde, "address"), "%mw5\n");
    rde.xulApply();
    rde.animateUnanimate();
    assertEquals("Started", status(rde));
    waitFor("the status", () -> "Not connected to the PLC".equals(cell(rde, 0, Rde.COLUMN_STATUS)));
    rde.animateUnanimate();
    assertEquals("Stopped", status(rde));
    // Polling is started again so that destroy is checked while it runs.
    rde.animateUnanimate();
    assertTrue(rde.destroy());
    assertEquals("Stopped", status(rde));
    rde = null;
  }

  /** Runs as a user's click does, on the event thread. */
  static void onEventThread(Runnable click) throws Exception
  {
    // invokeAndWait returns only after the click has run, so the assertions that follow see its
    // effects.
    SwingUtilities.invokeAndWait(click);
  }

  static VarSelect lookupDialog()
  {
    // Returns the first showing VarSelect among all of this JVM's windows.
    for (Window window : Window.getWindows())
      if (window instanceof VarSelect && window.isShowing())
        return (VarSelect) window;
    throw new AssertionError("no lookup dialog");
  }

  /** The first component of the class in the container, with that text when text is given. */
  static <T extends Component> T find(Container container, Class<T> type, String text)
  {
    for (Component component : container.getComponents())
    {
      // With text given, the component is cast to AbstractButton, so text may only be passed
      // together with a button type.
      if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
        return type.cast(component);
      // The search goes depth first in component order, so the first match wins.
      if (component instanceof Container)
      {
        T found = find((Container) component, type, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }
}
