/*
 * Parses an XML device list with a pull parser into one string array per device element, holding
 * the text of that element's children in document order. getDeviceList replaces any earlier
 * result; getEVideoInfo then returns the first array it built.
 */
package com.lorsaza;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cloud's device list: a "device" element per device, whose child elements are its
 * fields, in order.
 */
public class getEVideoConn {
	private final List<String[]> mDevices = new ArrayList<String[]>();

	/**
	 * Reads up to the first NUL, since callers pass the whole receive buffer.
	 */
	public void getDeviceList(String xml) throws XmlPullParserException, IOException {
		mDevices.clear();
		// indexOf(0) finds the char with code 0; everything after it is dropped, so trailing
		// buffer bytes never reach the parser.
		int end = xml.indexOf(0);
		if (end != -1)
			xml = xml.substring(0, end);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		List<String> fields = null;
		// nextText moves on to the child's end tag, so the END_TAG events seen here come only from
		// device elements or elements outside one; a child that holds elements of its own makes
		// nextText throw.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				// Elements before the first device element are skipped, because fields is still
				// null.
				if (parser.getName().equals("device"))
					fields = new ArrayList<String>();
				else if (fields != null)
					fields.add(parser.nextText());
			} else if (type == XmlPullParser.END_TAG && parser.getName().equals("device")) {
				// The array keeps the order of the child elements, so index 4 is always the fifth
				// child, whatever its name.
				mDevices.add(fields.toArray(new String[0]));
				fields = null;
			}
		}
	}

	/**
	 * The first device's fields: the host at index 4 and the port at index 7. Null when the list
	 * had no device.
	 */
	public String[] getEVideoInfo() {
		return mDevices.isEmpty() ? null : mDevices.get(0);
	}
}
