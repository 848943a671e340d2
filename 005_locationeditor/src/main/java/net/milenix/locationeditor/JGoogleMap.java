/*
 * Embeds a map web page in a Swing panel and links it to a GoogleMapCompanion. The page sends JSON
 * messages that fromPage dispatches by "type": "config" is answered with settings, "ready" allows
 * marker updates and runs afterInit, clicks and marker drags pass a formatted coordinate to the
 * companion, and right-clicks open a menu. positionMarker sends script calls back to the page once
 * it is ready. initPanel rebuilds the browser and reloads the page, which clears that ready state.
 */
package net.milenix.locationeditor;

import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Formatter;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.milenix.browser.Browsers;
import net.milenix.browser.WebBrowser;

import se.dradedex.milenix.MileNixSite;
import se.dradedex.milenix.Msg;

/**
 * This is the GUI component for editing photo locations based on a map. The map
 * is rendered using a small HTML page and an embedded browser.
 */
public class JGoogleMap extends JPanel {

	// Search mode passed to the map page in the config reply
	private static final String SEARCH_API = "legacy";

	/**
	 * Only its level is checked: page "log" messages go to standard output when FINE is loggable
	 * on this logger.
	 */
	private static final Logger logger = Logger.getLogger("milenix");

	Action dockAction = new AbstractAction(Msg.get("ui.dock")) {
		public void actionPerformed(ActionEvent e) {
			companion.setDocked(true);
		}
	};

	Action undockAction = new AbstractAction(Msg.get("ui.undock")) {
		public void actionPerformed(ActionEvent e) {
			companion.setDocked(false);
		}
	};

	Action developerToolsAction = new AbstractAction(Msg.get("ui.developerTools")) {
		public void actionPerformed(ActionEvent e) {
			browser.openDeveloperTools();
		}
	};

	Action resetAction = new AbstractAction(Msg.get("ui.reset")) {
		public void actionPerformed(ActionEvent e) {
			initPanel();
		}
	};

	private final GoogleMapCompanion companion;
	private final Runnable afterInit;
	private WebBrowser browser;
	/**
	 * False from each (re)load until the page's "ready" message arrives; positionMarker does
	 * nothing while it is false.
	 */
	private boolean mapReady;

	JGoogleMap(GoogleMapCompanion companion, Runnable afterInit) {
		super(new BorderLayout());
		this.companion = companion;
		this.afterInit = afterInit;
		initPanel();
		setFocusable(true);
	}

	private void initPanel() {
		removeAll();
		// Releases any earlier browser before a new one replaces it, so a reset does not leave the
		// old one running.
		dispose();
		mapReady = false;
		setPreferredSize(new Dimension(200, 250));

		try {
			browser = Browsers.create();
		} catch (IllegalStateException ex) {
			// The "<html>" prefix makes the label render the message as HTML, so long text can
			// wrap inside the panel.
			JLabel error = new JLabel("<html>" + ex.getMessage(), JLabel.CENTER);
			add(error, BorderLayout.CENTER);
			validate();
			return;
		}

		// Registered before loading so that no message from the page, including its "config"
		// request, is missed.
		browser.setMessageHandler(this::fromPage);
		String url = getClass().getResource("map.html").toExternalForm().replaceFirst("^jar:file:", "jar://file");
		browser.load(url);
		add(browser.getView(), BorderLayout.CENTER);
		validate();
	}

	void dispose() {
		if (browser != null) {
			browser.dispose();
			browser = null;
		}
	}

	/**
	 * Handle a message from the map page. For 'config', a reply is also returned
	 * (and sent back to the page by the browser).
	 */
	private String fromPage(String message) {
		JsonObject msg;
		try {
			// Malformed JSON and a top-level value that is not an object are both reported and
			// ignored.
			msg = (JsonObject) Jsoner.deserialize(message);
		} catch (JsonException | ClassCastException ex) {
			System.err.println("Location editor: unexpected message from the map: " + message);
			return null;
		}
		Object type = msg.get("type");
		switch (type instanceof String ? (String) type : "") {
		case "config":
			JsonObject config = new JsonObject();
			config.put("apiKey", companion.getAPIKey());
			config.put("language", companion.getISOLanguage());
			config.put("mapId", MileNixSite.getInstance().getGoogleMapAPIKey());
			config.put("search", SEARCH_API);
			return config.toJson();
		case "ready":
			mapReady = true;
			if (afterInit != null) {
				afterInit.run();
			}
			break;
		case "click":
		case "markerMoved":
			// Missing or non-numeric coordinates count as 0, e.g. a click with only "lat": 10.5
			// becomes "10.500000,0.000000".
			companion.setLocation(toGpsLocation(number(msg, "lat"), number(msg, "lng")));
			break;
		case "rightClick":
			// The page reports coordinates relative to the browser view; they are truncated to int
			// and converted into this panel's coordinates so the menu opens under the pointer.
			showMenu(SwingUtilities.convertPoint(browser.getView(), (int) number(msg, "x"), (int) number(msg, "y"), this));
			break;
		case "error":
			System.err.println("Location editor map: " + msg.get("message"));
			break;
		case "log":
			if (logger.isLoggable(Level.FINE)) {
				System.out.println("Location editor map: " + msg.get("message"));
			}
			break;
		default:
			System.err.println("Location editor: unknown message from the map: " + message);
			break;
		}
		return null;
	}

	private void showMenu(Point p) {
		JPopupMenu menu = new JPopupMenu();
		if (companion.isDocked()) {
			menu.add(undockAction);
		} else {
			menu.add(dockAction);
		}
		menu.add(developerToolsAction);
		menu.add(resetAction);
		menu.show(JGoogleMap.this, p.x, p.y);
	}

	private static double number(JsonObject msg, String key) {
		Object o = msg.get(key);
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	public static String toGpsLocation(double latitude, double longitude) {
		// Locale.US forces a dot as the decimal separator, e.g. (59.3293, 18.0686) gives
		// "59.329300,18.068600" even under a comma-decimal default locale.
		Formatter formatter = new Formatter(Locale.US);
		return formatter.format("%.6f,%.6f", latitude, longitude).toString();
	}

	void positionMarker(String pos) {
		if (!mapReady || browser == null) {
			return;
		}
		double[] latLng = toLatLong(pos);
		if (latLng != null) {
			// Locale.US keeps the numbers valid script literals; a comma decimal would split each
			// into two arguments.
			browser.executeScriptLater(String.format(Locale.US, "milenixMap.setMarker(%.6f, %.6f)", latLng[0], latLng[1]));
		} else {
			browser.executeScriptLater("milenixMap.clearMarker()");
		}
	}

	static double[] toLatLong(String loc) {
		if (loc == null) {
			return null;
		}
		// Commas may have spaces on either side: " 59.3 , 18.06 " yields {59.3, 18.06}, while
		// "1,2,3" has three tokens and yields null.
		String[] tokens = loc.trim().split(" *, *");
		if (tokens.length == 2) {
			try {
				return new double[] { Double.parseDouble(tokens[0]), Double.parseDouble(tokens[1]) };
			} catch (NumberFormatException ex) {
				return null;
			}
		}
		return null;
	}

}
