/*
 * Checks that RdeNoGui.init, with no window, fills dataSetNode from an rdt.zip in the working
 * folder, or otherwise with a default table named Empty that has a header and no data.
 */
package com.zentevo.rdelite;

import static org.junit.Assert.assertEquals;

import com.zentevo.rde.sacomm.RdeTestSupport;

import java.io.File;

import org.w3c.dom.Element;

import org.junit.Test;

public class RdeNoGuiTest
{
  @Test
  public void theArchiveTablesOrTheDefaultTableLoadWithoutGui() throws Exception
  {
    File archive = new File("rdt.zip");
    // The archive holds the shared test tables, which the checks below expect to be two tables,
    // the first named Pumps.
    RdeTestSupport.writeArchive(archive, RdeTestSupport.TABLES);
    RdeNoGui withArchive = new RdeNoGui("localhost", "login", "password");
    try
    {
      withArchive.init();
    }
    finally
    {
      // The archive is deleted in finally, so the second instance finds none and falls back to the
      // default table.
      archive.delete();
    }
    Element tables = (Element) withArchive.dataSetNode;
    assertEquals(2, tables.getElementsByTagName("table").getLength());
    assertEquals("Pumps", tables.getElementsByTagName("name").item(0).getTextContent());

    RdeNoGui withoutArchive = new RdeNoGui("localhost", "login", "password");
    withoutArchive.init();
    Element table = (Element) ((Element) withoutArchive.dataSetNode).getElementsByTagName("table").item(0);
    assertEquals("Empty", table.getElementsByTagName("name").item(0).getTextContent());
    assertEquals("dataheader.xml", table.getElementsByTagName("header").item(0).getTextContent());
    assertEquals(0, table.getElementsByTagName("data").getLength());
  }
}
