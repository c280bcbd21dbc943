/*
 * Stand-in for the members of the program's Thinlet toolkit that the served 2005-03-28 release
 * lacks. The stubs build relocates this class to thinlet.Thinlet and the served toolkit to
 * net.sourceforge.thinlet, so the served class still does the drawing, parsing, event handling
 * and method binding; this one adds the language bundle, the DOM calls and access to the served
 * private layout, selection and focus methods.
 */
package thinletx;

import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Thinlet extends thinlet.Thinlet
{
	private static final Class<?>[] OBJECT = {Object.class};
	private static final Class<?>[] OBJECT_OBJECT_OBJECT = {Object.class, Object.class, Object.class};

	private ResourceBundle bundle;

	/**
	 * Called by the launcher once the component is in its window.
	 */
	public void init()
	{
	}

	/**
	 * Chooses the "messages" bundle for the language; null means the default locale.
	 */
	public void setLanguage(String language)
	{
		try {
			bundle = ResourceBundle.getBundle("messages", language == null ? Locale.getDefault() : new Locale(language));
		}
		catch (MissingResourceException e) {
			bundle = null;
		}
	}

	/**
	 * A whole "$KEY$" value is shown as the bundle's text for KEY, unless the component's i18n is
	 * false. A table row's tooltip, which the served release does not know, is kept as a property.
	 */
	public void setString(Object component, String key, String value)
	{
		if (bundle != null && value != null && value.length() > 2 && value.startsWith("$") && value.endsWith("$")
				&& !Boolean.FALSE.equals(getProperty(component, "i18n")))
		{
			String textKey = value.substring(1, value.length() - 1);
			if (bundle.containsKey(textKey))
				value = bundle.getString(textKey);
		}
		if (key.equals("tooltip") && "row".equals(getClass(component)))
			putProperty(component, "tooltip", value);
		else
			super.setString(component, key, value);
	}

	public void setBoolean(Object component, String key, boolean value)
	{
		if (key.equals("i18n"))
			putProperty(component, "i18n", Boolean.valueOf(value));
		else
			super.setBoolean(component, key, value);
	}

	// DOM: elements of org.w3c.dom, null nodes give null or 0

	protected Object parseDOM(InputStream inputStream) throws IOException
	{
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
		}
		catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}

	protected Object parseDOM(String resource) throws IOException
	{
		InputStream inputStream = getClass().getResourceAsStream(resource);
		if (inputStream == null)
			throw new FileNotFoundException(resource);
		try {
			return parseDOM(inputStream);
		}
		finally {
			inputStream.close();
		}
	}

	protected static Object getDOMNode(Object node, String tag, int index)
	{
		for (Node child = node == null ? null : ((Node) node).getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && ((Element) child).getTagName().equals(tag) && index-- == 0)
				return child;
		return null;
	}

	protected static int getDOMCount(Object node, String tag)
	{
		int count = 0;
		while (getDOMNode(node, tag, count) != null)
			count++;
		return count;
	}

	protected static String getDOMText(Object node)
	{
		return node == null ? null : ((Node) node).getTextContent();
	}

	protected static String getDOMText(Object node, String childTag)
	{
		return getDOMText(getDOMNode(node, childTag, 0));
	}

	protected static String getDOMAttribute(Object node, String name)
	{
		return node != null && ((Element) node).hasAttribute(name) ? ((Element) node).getAttribute(name) : null;
	}

	/**
	 * A null parent makes the tag the root of a new document.
	 */
	protected Object createTag(Object parent, String tag)
	{
		if (parent == null)
		{
			try {
				org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				return document.appendChild(document.createElement(tag));
			}
			catch (ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
		return ((Node) parent).appendChild(((Node) parent).getOwnerDocument().createElement(tag));
	}

	/**
	 * Inserts the tag as the index-th child of its name, or last.
	 */
	protected Object createTag(Object parent, String tag, int index)
	{
		Node node = (Node) parent;
		return node.insertBefore(node.getOwnerDocument().createElement(tag), (Node) getDOMNode(parent, tag, index));
	}

	protected void setDOMText(Object node, String text)
	{
		((Node) node).setTextContent(text);
	}

	// access to the served private behaviour

	protected Object getFocus()
	{
		try {
			Field focus = thinlet.Thinlet.class.getDeclaredField("focusowner");
			focus.setAccessible(true);
			return focus.get(this);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected boolean setFocus(Object component)
	{
		return (Boolean) invokeServed("setFocus", OBJECT, component);
	}

	/**
	 * Selects or unselects the item alone, without the component's action.
	 */
	protected void selectItem(Object component, Object item, boolean selected)
	{
		setBoolean(item, "selected", selected);
		repaint(component);
	}

	/**
	 * Marks the lead item and repaints; no scrolling, as the item may not be laid out yet.
	 */
	protected void setLead(Object component, Object item)
	{
		invokeServed("set", OBJECT_OBJECT_OBJECT, component, ":lead", item);
		repaint(component);
	}

	/**
	 * Lays out a component that already has bounds; one not yet in a shown window is left alone.
	 */
	protected void doLayout(Object component)
	{
		if (getRectangle(component, "bounds") != null)
			invokeServed("doLayout", OBJECT, component);
	}

	protected Rectangle getRectangle(Object component, String key)
	{
		return (Rectangle) invokeServed("getRectangle", new Class<?>[] {Object.class, String.class}, component, key);
	}

	protected void scrollToVisible(Object component, int x, int y, int width, int height)
	{
		invokeServed("scrollToVisible", new Class<?>[] {Object.class, int.class, int.class, int.class, int.class},
				component, x, y, width, height);
	}

	private Object invokeServed(String name, Class<?>[] types, Object... args)
	{
		try {
			Method method = thinlet.Thinlet.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(this, args);
		}
		catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
