/*
 * Fetches a route as XML from the directions service and reads values out of the parsed DOM.
 * getDocument makes the blocking network call and returns null on any failure. The three readers
 * take that Document, accept null, and find the first leg and its steps through direct-child
 * lookups, so that nested elements with the same names are never picked by mistake.
 */
package com.syrelio.localize.pro.data;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Route to a pickup from the directions service (XML answer): the points of each step, the
 * leg's duration in seconds and its distance.
 */
public class AppState {

	private static final String TAG = AppState.class.getName();

	/**
	 * Blocking request; null when the service can't be reached or its answer can't be read.
	 */
	public Document getDocument(LatLng from, LatLng to, String mode) {
		// Locale.US makes %f write a dot as the decimal separator whatever the device language; %f
		// gives six decimals, so 40.4169 is sent as 40.416900.
		String url = String.format(Locale.US,
				"http://maps.googleapis.com/maps/api/directions/xml?origin=%f,%f&destination=%f,%f&sensor=false&units=metric&mode=%s",
				from.latitude, from.longitude, to.latitude, to.longitude, mode);
		HttpURLConnection connection = null;
		try {
			// This is network I/O; on Android's main thread it throws
			// NetworkOnMainThreadException, which the catch turns into null, so it belongs on a
			// worker thread.
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			// The return value is computed before finally runs, so the stream is fully parsed
			// before the connection is disconnected.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			Log.e(TAG, "error obteniendo la ruta", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The start of every step and the end of the last one, in order.
	 */
	public ArrayList<LatLng> getDirectionPoints(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (doc == null) {
			return points;
		}
		// getElementsByTagName returns every step in document order, however deep it sits. Three
		// steps give four points: the three starts plus the last step's end; no steps give an
		// empty list.
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(readPoint(step, "start_location"));
			if (i == steps.getLength() - 1) {
				points.add(readPoint(step, "end_location"));
			}
		}
		return points;
	}

	/**
	 * The leg's total duration in seconds, or null without a route.
	 */
	public Integer getDuration(Document doc) {
		Element leg = leg(doc);
		if (leg == null) {
			return null;
		}
		// The value child must hold a plain integer, or Integer.valueOf throws
		// NumberFormatException.
		return Integer.valueOf(childText(childElement(leg, "duration"), "value"));
	}

	/**
	 * The leg's distance as the service writes it, or null without a route.
	 */
	public String getRouteInfo(Document doc) {
		Element leg = leg(doc);
		return leg == null ? null : childText(childElement(leg, "distance"), "text");
	}

	private static Element leg(Document doc) {
		if (doc == null || doc.getElementsByTagName("leg").getLength() == 0) {
			return null;
		}
		return (Element) doc.getElementsByTagName("leg").item(0);
	}

	private static LatLng readPoint(Element step, String name) {
		Element location = childElement(step, name);
		return new LatLng(Double.parseDouble(childText(location, "lat")), Double.parseDouble(childText(location, "lng")));
	}

	/**
	 * The leg's own child, not one of its steps' elements of the same name.
	 */
	private static Element childElement(Element parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element && name.equals(children.item(i).getNodeName())) {
				return (Element) children.item(i);
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		// A missing child makes childElement return null and this line throw NullPointerException;
		// trim drops the whitespace around the value.
		return childElement(parent, name).getTextContent().trim();
	}
}
