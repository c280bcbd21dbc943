/*
 * Applet entry that puts one Rde over the whole applet area and passes the applet's init and
 * destroy calls to it.
 */
package com.zentevo.rde.sacomm;

import java.applet.Applet;
import java.awt.BorderLayout;

/**
 * Applet start: the Rde over the whole applet.
 */
public class RdeApplet extends Applet
{
  private static final long serialVersionUID = 1L;
  private Rde rde;

  public void init()
  {
    setLayout(new BorderLayout());
    rde = new Rde(this);
    add(rde, BorderLayout.CENTER);
    rde.init();
  }

  public void destroy()
  {
    rde.destroy();
  }
}
