/*
 * Serves the folder web over HTTP on loopback port 80, with a fixed answer for the reload path,
 * then opens the applet in AppletViewer with host, port, reload and language parameters. The test
 * checks that the tables arrive over HTTP, that a value is written with the password from the
 * served file, and that one reload is requested while polling carries on.
 */
package com.zentevo.rde.sacomm;

import static com.zentevo.rde.sacomm.RdeTestSupport.*;
import static org.junit.Assert.*;

import browser.AppletViewer;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The applet in its host stand-in, against a web server on this machine's port 80 that stands in
 * for the PLC's.
 */
public class RdeAppletTest
{
  @Test
  public void theAppletReadsTheTablesOverHttpAndReloadsThePlcSymbols() throws Exception
  {
    File web = new File("web");
    // The server maps each request path onto a file under web, so the archive and the password
    // file are placed there.
    writeArchive(new File(web, "rdt.zip"), TABLES);
    new File(web, "rdt").mkdirs();
    Files.writeString(new File(web, "rdt/password.rde").toPath(), "secret\n");
    AtomicInteger reloads = new AtomicInteger();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      File file = new File(web, path);
      // The reload path answers without a file behind it; any other path with no file gets a 404,
      // and -1 declares that there is no body.
      byte[] body = path.equals("/unsecure/embedded/getReload") ? "reloaded".getBytes()
        : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
      if (body == null)
        exchange.sendResponseHeaders(404, -1);
      else
      {
        // Counts reload requests so that the later wait can require exactly one.
        if (path.endsWith("getReload"))
          reloads.incrementAndGet();
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      }
      exchange.close();
    });
    server.start();
    Frame frame = null;
    try
    {
      AppletViewer.main(new String[] {RdeApplet.class.getName(), "HOST=localhost", "PORT=80", "GET_RELOAD=true",
        "Language=en"});
      // The viewer's frame is taken to be the last frame made, and the Rde is found as the first
      // component of the applet in it.
      frame = Frame.getFrames()[Frame.getFrames().length - 1];
      Rde rde = (Rde) ((RdeApplet) frame.getComponent(0)).getComponent(0);
      assertEquals("Pumps", rde.getString(rde.getItem(rde.find("treeView"), 0), "text"));
      assertEquals("localhost", rde.getString(rde.find("tcpAddress"), "text"));
      assertTrue(rde.getBoolean(rde.find("reload"), "enabled"));

      clickRow(rde, 1);
      rde.animateUnanimate();
      waitFor("the first poll", () -> "OK".equals(cell(rde, 1, Rde.COLUMN_STATUS)));
      writeValue(rde, "7", "secret");
      assertEquals("Write OK", status(rde));

      rde.execReload();
      // The count must reach one and the status return to Started, and then the written 7 must
      // come back through polling.
      waitFor("the reload", () -> reloads.get() == 1 && "Started".equals(status(rde)));
      waitFor("the value polled again", () -> "7".equals(cell(rde, 1, Rde.COLUMN_VALUE)));
    }
    finally
    {
      server.stop(0);
      if (frame != null)
        frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
    }
  }
}
