/*
 * Runs an applet in a window outside a browser. The window is the applet's stub and context, and
 * it answers getParameter from a table filled before the applet starts. Parameters come from a
 * file or from arguments, and startApplet then sets the stub, sizes the window and calls init and
 * start. Streams can be stored and fetched by key. Closing the window stops and destroys the
 * applet and ends the program.
 */
package lib.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The stand-alone start: a window that holds the applet and is its AppletStub and AppletContext.
 * The parameters come from lines "name=value" of a file, or from arguments of that form; the
 * document and code base are the folder the program runs in.
 */
public class MainFrame extends Frame implements AppletStub, AppletContext {
	protected Applet applet;
	/**
	 * Parameter names to values; a later line with the same name replaces the earlier one.
	 */
	protected Hashtable params = new Hashtable();
	/**
	 * Streams stored by key through setStream and read back by getStream.
	 */
	protected Hashtable streams = new Hashtable();

	public MainFrame(Applet app, String ini_file, int width, int height) {
		try {
			DataInputStream ins = new DataInputStream(new FileInputStream(ini_file));
			String str;
			while ((str = ins.readLine()) != null)
				addParameter(str);
			ins.close();
		} catch (IOException e) {
			System.out.println("Unable to read " + ini_file + ": " + e.toString());
		}
		startApplet(app, width, height);
	}

	public MainFrame(Applet app, String argv[], int width, int height) {
		for (int i = 0; i < argv.length; i++)
			addParameter(argv[i]);
		startApplet(app, width, height);
	}

	protected void addParameter(String str) {
		int eq = str.indexOf('=');
		// eq>0 skips lines with no '=' or one that starts with '='. "a = b" gives "a" and "b";
		// "x=y=z" gives "x" and "y=z".
		if (eq > 0)
			params.put(str.substring(0, eq).trim(), str.substring(eq + 1).trim());
	}

	protected void startApplet(Applet app, int width, int height) {
		applet = app;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// The stub must be set before init, so that getParameter and the bases work inside init.
		app.setStub(this);
		// as a browser does, the applet gets a font before init
		setFont(new Font("Dialog", Font.PLAIN, 12));
		add("Center", app);
		// The applet is added and sized before init and start, and the window is shown only after
		// them.
		resize(width, height);
		app.init();
		app.start();
		show();
	}

	protected void processWindowEvent(WindowEvent evt) {
		super.processWindowEvent(evt);
		if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
			applet.stop();
			applet.destroy();
			dispose();
			// Closing the window ends the program.
			System.exit(0);
		}
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			// A working folder of /work gives file:/work/; the trailing slash makes relative names
			// resolve inside it.
			return new URL("file:" + System.getProperty("user.dir") + "/");
		} catch (MalformedURLException e) {
			// Returns null if the URL cannot be built.
			return null;
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return (String) params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		Insets in = insets();
		// The applet asks for its own area, so the frame insets are added: 400x300 with insets 30
		// top and 8 elsewhere gives 416x338.
		resize(width + in.left + in.right, height + in.top + in.bottom);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// Only the applet whose "name" parameter matches is found.
		return name.equals(getParameter("name")) ? applet : null;
	}

	public Enumeration getApplets() {
		Vector applets = new Vector(1);
		applets.addElement(applet);
		return applets.elements();
	}

	public void showDocument(URL url) {
		// The two-argument version ignores the target.
		showDocument(url, "_self");
	}

	/**
	 * Hands the URL to the desktop's browser, or says that there is none.
	 */
	public void showDocument(URL url, String target) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(url.toURI());
			} catch (Exception e) {
				System.out.println("Unable to show " + url + ": " + e.toString());
			}
		}
		else
			System.out.println("No browser on this desktop to show " + url);
	}

	/**
	 * Nothing more to do: the applet shows its own status line.
	 */
	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
		// Null removes the key, so getStream then returns null for it.
		if (stream == null)
			streams.remove(key);
		else
			streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream) streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}
}
