/*
 * Stand-in for the program's FrameLauncher: the served launcher plus the window icon, and the
 * call to the content's init() on the event thread once the window is shown. Relocated to
 * thinlet.FrameLauncher by the stubs build.
 */
package thinletx;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public class FrameLauncher extends thinlet.FrameLauncher
{
	public FrameLauncher(String title, Thinlet content, int width, int height, String iconResource)
	{
		super(title, content, width, height);
		setIconImage(content.getIcon(iconResource));
		try
		{
			EventQueue.invokeAndWait(content::init);
		}
		catch (InterruptedException | InvocationTargetException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
