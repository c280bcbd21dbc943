/*
 * Each test pins down one rule of Rde, its adapter or its lookup, at the edges the jobs in
 * RdeJobsTest rely on: row limits, the reload marker, the formats for each type, what apply
 * stores, status on stop, empty writes, a missing password file and the lookup's buttons. It
 * reuses the start and find helpers, and its After method removes the password file.
 */
package com.zentevo.rde.sacomm;

import static com.zentevo.rde.sacomm.RdeJobsTest.find;
import static com.zentevo.rde.sacomm.RdeJobsTest.onEventThread;
import static com.zentevo.rde.sacomm.RdeTestSupport.*;
import static org.junit.Assert.*;

import com.zentevo.rde.sacomm.lookup.VarSelect;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The rules of Rde, its adapter and its lookup that the jobs rest on.
 */
public class RdeRulesTest
{
  private Rde rde;

  @After
  public void close()
  {
    if (rde != null)
      rde.destroy();
    new File("rdt/password.rde").delete();
  }

  @Test
  public void viewCellsPastRow32AreIgnoredAndTheReloadMarkerIsStripped() throws Exception
  {
    // 33 rows, %MW0 to %MW32, so that row index 32 lies one past the last row that takes view
    // values.
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < 33; i++)
      rows.append("<data><address>%MW").append(i).append("</address></data>");
    rde = startWith("<definitions><table><name>Long</name><rate>200</rate><header>dataheader.xml</header>"
      + rows + "</table></definitions>");
    rde.setViewCellValue(32, Rde.COLUMN_VALUE, "5");
    // The value for index 32 is dropped, so the cell stays empty.
    assertEquals("", cell(rde, 32, Rde.COLUMN_VALUE));
    rde.setViewCellValue(31, Rde.COLUMN_STATUS, "Symbols changed::::RELOAD");
    // Row 31 still takes values, and the ::::RELOAD marker is cut from the status text shown.
    assertEquals("Symbols changed", cell(rde, 31, Rde.COLUMN_STATUS));
  }

  @Test
  public void theFormatsFollowTheType() throws Exception
  {
    rde = start();
    Object type = edit(rde, "type");
    Object format = edit(rde, "format");
    // Each pair is a type and its expected formats in order; ANY gives no formats at all.
    String[][] cases = {{"EBOOL", "Boolean"}, {"DINT", "Decimal,Hexadecimal,Binary,ASCII"},
      {"UINT", "Decimal,Hexadecimal,Binary,ASCII,Time"}, {"REAL", "Real"}, {"STRING", "ASCII"},
      {"TIME", "Time,Decimal"}, {"DT", "Date,Hexadecimal"}, {"WORD", "Hexadecimal,Binary,Decimal,ASCII"}, {"ANY", ""}};
    for (String[] typeAndFormats : cases)
    {
      rde.setString(type, "text", typeAndFormats[0]);
      rde.xulTypeSelected(type);
      assertEquals(typeAndFormats[0], typeAndFormats[1], choices(rde, format));
    }
  }

  @Test
  public void applyStoresNonEmptyCellsAndReadOnlyAsFalse() throws Exception
  {
    rde = start();
    clickRow(rde, 0);
    rde.setString(edit(rde, "address"), "text", "%iw1");
    rde.xulValidAddress(edit(rde, "address"));
    // Validating %iw1 selects readonly in the edit panel.
    assertTrue(rde.getBoolean(edit(rde, "readonly"), "selected"));
    rde.xulApply();
    Element row = (Element) rde.getModelRowNode(0);
    assertEquals("%IW1", cell(rde, 0, Rde.COLUMN_ADDRESS));
    // Apply still stores readonly as false. The row element gets no length or name child, because
    // empty cells are not stored.
    assertEquals("false", cell(rde, 0, Rde.COLUMN_READONLY));
    assertEquals(0, row.getElementsByTagName("length").getLength());
    assertEquals(0, row.getElementsByTagName("name").getLength());
  }

  @Test
  public void pollingShowsAnAddressErrorAndStopClearsTheStatus() throws Exception
  {
    rde = startWith(TABLES);
    rde.animateUnanimate();
    // Row 2's %X9 reports an error in its status cell while polling runs.
    waitFor("the error", () -> "Invalid address %X9".equals(cell(rde, 2, Rde.COLUMN_STATUS)));
    rde.animateUnanimate();
    // Stopping clears the status of every row, both the erroneous one and row 1's OK.
    assertEquals("", cell(rde, 2, Rde.COLUMN_STATUS));
    assertEquals("", cell(rde, 1, Rde.COLUMN_STATUS));
  }

  @Test
  public void emptyTextWritesOnlyToStrings() throws Exception
  {
    writePassword("secret");
    // Row 0 is an INT at %MW40, and row 1 is a string symbol named only by its name.
    rde = startWith("<definitions><table><name>T</name><rate>100</rate><header>dataheader.xml</header>"
      + "<data><address>%MW40</address><type>INT</type><format>Decimal</format></data>"
      + "<data><name>Operator_Message</name></data></table></definitions>");
    clickRow(rde, 0);
    rde.animateUnanimate();
    waitFor("the first poll", () -> "OK".equals(cell(rde, 1, Rde.COLUMN_STATUS)));
    writeValue(rde, "", "secret");
    // An empty value on the INT row writes nothing, so the status stays Started instead of Write
    // OK.
    assertEquals("Started", status(rde));

    clickRow(rde, 1);
    writeValue(rde, "Tank full", null);
    waitFor("the written text", () -> "Tank full".equals(cell(rde, 1, Rde.COLUMN_VALUE)));
    writeValue(rde, "", null);
    // On the string row, empty text is written, and it comes back as an empty cell.
    assertEquals("Write OK", status(rde));
    waitFor("the emptied text", () -> "".equals(cell(rde, 1, Rde.COLUMN_VALUE)));
  }

  @Test
  public void withoutAPasswordFileNothingIsWritten() throws Exception
  {
    rde = startWith(TABLES);
    clickRow(rde, 1);
    rde.animateUnanimate();
    writeValue(rde, "9", "secret");
    // With no password file in rdt, even a password that would match is refused, and the field
    // stays open.
    assertEquals("Wrong password", rde.getString(rde.find("messageBody"), "text"));
    assertNotNull(rde.find("password"));
  }

  @Test
  public void aLookupBuiltWithoutALanguageHasItsLabels() throws Exception
  {
    // The bundle is static: the dialog is built as if no lookup had been opened before.
    Field strings = VarSelect.class.getDeclaredField("strings");
    strings.setAccessible(true);
    // A null static bundle makes the dialog load its labels while it is being built.
    strings.set(null, null);
    rde = start();
    VarSelect lookup = new VarSelect(new Frame(), rde, false, true);
    // The title comes out in English although no language is passed to this constructor.
    assertEquals("Variables", lookup.getTitle());
    lookup.dispose();
  }

  @Test
  public void applyKeepsTheLookupOpenAndCancelClosesItWithoutSelection() throws Exception
  {
    rde = start();
    // Row 4 is an empty row of the default table.
    clickRow(rde, 4);
    rde.xulExecLookup();
    VarSelect lookup = RdeJobsTest.lookupDialog();
    JList<?> list = find(lookup, JList.class, null);
    AbstractButton ok = find(lookup, AbstractButton.class, "OK");
    onEventThread(() -> {
      list.setSelectedIndex(1);
      find(lookup, AbstractButton.class, "Apply").doClick();
    });
    assertEquals("Cycle_Count", cell(rde, 4, Rde.COLUMN_NAME));
    // Apply fills the row and keeps the dialog open, with the selection cleared and OK disabled
    // until something is chosen again.
    assertTrue(lookup.isShowing());
    assertEquals(-1, list.getSelectedIndex());
    assertFalse(ok.isEnabled());

    onEventThread(() -> find(lookup, AbstractButton.class, "Cancel").doClick());
    assertFalse(lookup.isShowing());
    // Cancel closes the dialog without filling the next row, 5.
    assertEquals("", cell(rde, 5, Rde.COLUMN_NAME));
    waitFor("the closed lookup", () -> rde.getBoolean(edit(rde, "lookup"), "enabled"));
  }
}
