/*
 * Checks the Rde base rules: the HTTP path of the table archive, bounds on row selection, how
 * model cells are created and checked, and how the address field is read. Tests that start an
 * instance keep it in rde so that close can destroy it.
 */
package com.zentevo.rdelite;

import static com.zentevo.rde.sacomm.RdeTestSupport.*;
import static org.junit.Assert.*;

import com.zentevo.rde.sacomm.Rde;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The rules of the viewer and editor base classes that the jobs rest on.
 */
public class RdvAbstractRulesTest
{
  private Rde rde;

  /**
   * This runs after every test, and rde stays null in tests that build their own viewers.
   */
  @After
  public void close()
  {
    if (rde != null)
      rde.destroy();
  }

  @Test
  public void theArchivePathHasTheRootOfItsHost()
  {
    Rde viewer = new Rde("en");
    // For a remote host, a bare file name gets the default root /rdt/ and a leading slash is not
    // doubled, while for localhost the name is kept as it is.
    assertEquals("/rdt/rdt.zip", viewer.getHttpPathOfRdt("plc1", "rdt.zip"));
    assertEquals("/rdt/tables.zip", viewer.getHttpPathOfRdt("plc1", "/tables.zip"));
    assertEquals("rdt.zip", viewer.getHttpPathOfRdt("localhost", "rdt.zip"));
    Rde atRoot = new Rde("en")
    {
      protected String getDefaultRootRdt(String aHost)
      {
        return "/";
      }
    };
    assertEquals("/rdt.zip", atRoot.getHttpPathOfRdt("plc1", "rdt.zip"));
  }

  @Test
  public void selectRowClampsPastTheEndAndIgnoresNegatives() throws Exception
  {
    rde = start();
    rde.selectRow(99);
    // The started table's last row index is 31, so 99 clamps there and -1 leaves it unchanged.
    assertEquals(31, rde.getSelectedIndex(rde.tableView));
    rde.selectRow(-1);
    assertEquals(31, rde.getSelectedIndex(rde.tableView));
  }

  @Test
  public void modelCellsAreCreatedOnlyForValuesAndPrefixesMustParse() throws Exception
  {
    rde = startWith(TABLES);
    Element row = (Element) rde.getModelRowNode(1);
    assertTrue(rde.setModelCellValue(row, "length", ""));
    assertEquals(0, row.getElementsByTagName("length").getLength());
    assertTrue(rde.setModelCellValue(row, "length", "4"));
    assertEquals("4", rde.getModelCellValue(row, "length"));

    rde.animateUnanimate();
    assertFalse(rde.setModelCellValue(row, "value", "2#12"));
    assertTrue(status(rde).startsWith("Syntaxe error"));
    assertFalse(rde.setModelCellValue(row, "value", "'"));
    assertTrue(rde.setModelCellValue(row, "length", "8"));
    assertEquals("4", rde.getModelCellValue(row, "length"));
  }

  @Test
  public void theAddressFieldTakesAPortOrAnArchive() throws Exception
  {
    rde = start();
    Object field = rde.find("tcpAddress");
    rde.setString(field, "text", "localhost:8080");
    // A port after the colon sets m_port, and the field then shows the archive name rdt.zip
    // instead.
    rde.execTcpAddress(field);
    assertEquals(8080, rde.m_port);
    assertEquals("localhost:rdt.zip", rde.getString(field, "text"));
    assertEquals("file:./", rde.m_url.toString());

    rde.setString(field, "text", "plc.invalid:other.zip");
    rde.execTcpAddress(field);
    assertEquals("plc.invalid:other.zip", rde.getString(field, "text"));
    assertEquals("http://plc.invalid:8080/", rde.m_url.toString());
  }
}
