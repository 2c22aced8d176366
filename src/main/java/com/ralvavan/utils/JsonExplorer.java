package com.ralvavan.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Walks down a JSON tree without checks at each step: a step that finds nothing gives an explorer
 * on null, and the steps after it find nothing either.
 */
public class JsonExplorer {

	private JsonElement _current;

	/**
	 * @param json
	 *            JSON text; null or text that does not parse gives an explorer on null
	 */
	public JsonExplorer(String json) {
		if (json != null) {
			try {
				_current = new JsonParser().parse(json);
			}
			catch (JsonParseException e) {
				_current = null;
			}
		}
	}

	public JsonExplorer(JsonElement element) {
		_current = element;
	}

	/**
	 * @return the element at index of the current array
	 */
	public JsonExplorer find(int index) {
		JsonElement res = null;
		if (_current != null && _current.isJsonArray()) {
			JsonArray array = _current.getAsJsonArray();
			if (index >= 0 && index < array.size())
				res = array.get(index);
		}
		return new JsonExplorer(res);
	}

	/**
	 * @return the array under key in the current object
	 */
	public JsonExplorer findArray(String key) {
		JsonElement res = member(key);
		return new JsonExplorer(res != null && res.isJsonArray() ? res : null);
	}

	/**
	 * @return the current element, null when the steps found nothing
	 */
	public JsonElement getCurrentJsonElement() {
		return _current;
	}

	/**
	 * @return the text under key in the current object, or def
	 */
	public String optString(String key, String def) {
		JsonElement res = member(key);
		if (res != null && res.isJsonPrimitive())
			return res.getAsString();
		return def;
	}

	private JsonElement member(String key) {
		if (_current != null && _current.isJsonObject()) {
			JsonObject object = _current.getAsJsonObject();
			return object.get(key);
		}
		return null;
	}
}
