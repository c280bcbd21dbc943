/*
 * Stand-in for the web browser that hosts the applet: java browser.AppletViewer CLASS NAME=value...
 * gives the parameters through an AppletStub, puts the applet in a Frame, inits, shows and starts
 * it; closing the window stops and destroys it.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletViewer implements AppletStub
{
	private final Map<String, String> parameters = new HashMap<String, String>();

	public static void main(String[] args) throws Exception
	{
		AppletViewer viewer = new AppletViewer();
		for (int i = 1; i < args.length; i++)
		{
			int equals = args[i].indexOf('=');
			viewer.parameters.put(args[i].substring(0, equals).toUpperCase(), args[i].substring(equals + 1));
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(viewer);
		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.setSize(800, 500);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		applet.init();
		frame.setVisible(true);
		applet.start();
	}

	/** Parameter names are matched ignoring case, as in a page. */
	public String getParameter(String name)
	{
		return parameters.get(name.toUpperCase());
	}

	public boolean isActive()
	{
		return true;
	}

	/** The working folder. */
	public URL getCodeBase()
	{
		try
		{
			return new File(".").getAbsoluteFile().toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public URL getDocumentBase()
	{
		return getCodeBase();
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
