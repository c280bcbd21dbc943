package com.zentevo.rde.sacomm;

import static org.junit.Assert.fail;

import com.zentevo.rdelite.RdvAbstract;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the standalone program as Rde.main does, in a frame that is not shown, in the test's
 * working folder (target/).
 */
public final class RdeTestSupport
{
  /** Pumps: a symbol-only row, a word row and an invalid address; Second: one row. */
  public static final String TABLES = "<definitions><table><name>Pumps</name><rate>100</rate>"
    + "<header>dataheader.xml</header><data><name>Motor_Speed</name></data>"
    + "<data><address>%MW20</address><type>UINT</type><format>Decimal</format></data>"
    + "<data><address>%X9</address><type>INT</type><format>Decimal</format></data></table>"
    + "<table><name>Second</name><rate>300</rate><header>dataheader.xml</header>"
    + "<data><address>%MW30</address><type>INT</type></data></table></definitions>";

  private RdeTestSupport()
  {
  }

  public static Rde start() throws Exception
  {
    // The host and the comm bean are static: a new program in this JVM starts without the last one's.
    for (Field field : new Field[] {RdvAbstract.class.getDeclaredField("m_host"), Rde.class.getDeclaredField("m_comm")})
    {
      field.setAccessible(true);
      field.set(null, null);
    }
    Rde rde = new Rde("en");
    rde.setDefaultTableParam("Empty", "FactoryCast", "200", "com.zentevo.rde.sacomm.RdeSACommAdapter");
    new Frame().add(rde);
    rde.init();
    return rde;
  }

  /** Starts, then types "localhost:tables/rdt.zip" into the address field. */
  public static Rde startWith(String tables) throws Exception
  {
    writeArchive(new File("tables/rdt.zip"), tables);
    Rde rde = start();
    Object field = rde.find("tcpAddress");
    rde.setString(field, "text", "");
    type(rde, field, "localhost:tables/rdt.zip\n");
    return rde;
  }

  /**
   * Types the keys at the end of the field, '\n' as Enter, through the toolkit's own key handling
   * as a user does in the field that has the focus.
   */
  public static void type(Rde rde, Object field, String keys) throws Exception
  {
    Method process = net.sourceforge.thinlet.Thinlet.class.getDeclaredMethod("processEvent", AWTEvent.class);
    process.setAccessible(true);
    process.invoke(rde, new FocusEvent(rde, FocusEvent.FOCUS_GAINED));
    rde.requestFocus(field);
    int end = rde.getString(field, "text").length();
    rde.setInteger(field, "start", end);
    rde.setInteger(field, "end", end);
    for (char key : keys.toCharArray())
      process.invoke(rde, key == '\n' ? new KeyEvent(rde, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, key)
        : new KeyEvent(rde, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
  }

  public static void writeArchive(File zip, String tables) throws Exception
  {
    zip.getAbsoluteFile().getParentFile().mkdirs();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      out.putNextEntry(new ZipEntry("rdt.xml"));
      out.write(tables.getBytes(StandardCharsets.UTF_8));
    }
  }

  public static void writePassword(String password) throws Exception
  {
    new File("rdt").mkdirs();
    Files.writeString(new File("rdt/password.rde").toPath(), password + "\n");
  }

  /** The edit panel's component of that name. */
  public static Object edit(Rde rde, String name)
  {
    Object table = rde.find("tableView");
    return rde.find(rde.getItem(rde.getParent(table), 1), name);
  }

  /** Selects the table row alone and calls the table's action, as a click does. */
  public static void clickRow(Rde rde, int row)
  {
    Object table = rde.find("tableView");
    for (int i = 0; i < rde.getCount(table); i++)
      rde.setBoolean(rde.getItem(table, i), "selected", i == row);
    rde.rowSelected();
  }

  /** Chooses the combobox entry with that text and calls its action, as a click does. */
  public static void choose(Rde rde, Object combo, String text)
  {
    Object[] choices = rde.getItems(combo);
    for (int i = 0; i < choices.length; i++)
      if (rde.getString(choices[i], "text").equals(text))
      {
        rde.setInteger(combo, "selected", i);
        rde.setString(combo, "text", text);
      }
    if (combo == edit(rde, "type"))
      rde.xulTypeSelected(combo);
    else
      rde.xulFormatSelected(combo);
  }

  /** The texts of a combobox's entries, comma separated. */
  public static String choices(Rde rde, Object combo)
  {
    StringBuilder text = new StringBuilder();
    for (Object choice : rde.getItems(combo))
      text.append(text.length() == 0 ? "" : ",").append(rde.getString(choice, "text"));
    return text.toString();
  }

  /** The text of a table cell, read without the program's static row cache, which polling also uses. */
  public static String cell(Rde rde, int row, int column)
  {
    return rde.getString(rde.getItem(rde.getItem(rde.find("tableView"), row), column), "text");
  }

  public static String status(Rde rde)
  {
    return rde.getString(rde.find("message"), "text");
  }

  /** Types the value into the edit panel and applies it, giving the password when asked. */
  public static void writeValue(Rde rde, String value, String password)
  {
    rde.setString(edit(rde, "value"), "text", value);
    rde.xulApply();
    Object field = rde.find("password");
    if (field != null)
    {
      rde.setString(field, "text", password);
      rde.xulCheckPassword(rde.getParent(field), field);
    }
  }

  public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
  {
    for (int i = 0; i < 100; i++)
    {
      if (condition.getAsBoolean())
        return;
      Thread.sleep(50);
    }
    fail("timed out waiting for " + what);
  }
}
