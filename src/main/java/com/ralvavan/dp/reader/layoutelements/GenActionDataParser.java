/*
 * Turns a generic action's XML into a list with one attribute map per actionData start tag, found
 * at any depth, and passes that list with the action to the executor set beforehand. A missing or
 * empty XML string yields an empty list, and a parse error keeps the maps read before the error;
 * either way the executor still runs.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.util.Log;
import android.util.Xml;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the XML of a generic action (<action typeId=".." name=".."><actionData a="b"/>...</action>)
 * into one map of attributes per actionData element, and hands the list to the executor.
 */
public class GenActionDataParser {

	private static final String TAG = "GenActionDataParser";

	private final AveGenAction _action;
	private IGenActionExecutor<Map<String, String>> _executor;

	public GenActionDataParser(AveGenAction action) {
		_action = action;
	}

	public void setIGenActionExecutor(IGenActionExecutor<Map<String, String>> executor) {
		_executor = executor;
	}

	public void execute() {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String xml = _action.getActionXml();
		if (xml != null && xml.length() > 0) {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml));
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					// Duplicate attribute names in one tag keep the last value, since the map key
					// is overwritten.
					if (event == XmlPullParser.START_TAG && "actionData".equals(parser.getName())) {
						Map<String, String> data = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							data.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						result.add(data);
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "Bad action xml: " + xml, e);
			}
		}
		// With no executor set, the parsed list is discarded.
		if (_executor != null) {
			_executor.executeGenericParserResult(_action, result);
		}
	}
}
