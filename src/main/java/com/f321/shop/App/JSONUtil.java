/*
 * Turns a JSON object response into plain Java collections by walking it recursively. Objects
 * become HashMaps, arrays become ArrayLists, JSON null becomes Java null, and other values stay as
 * the parser produced them.
 */
package com.f321.shop.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 把接口返回的 JSON 转为 HashMap（对象）与 ArrayList（数组），数字与字符串保持原类型，null 为 null
 */
public class JSONUtil {
	public static HashMap<String, Object> parseJsonResponse(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON object, for example when it is a
		// top-level array.
		return toMap(new JSONObject(json));
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<>();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, toJava(object.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL is the parser's marker for a JSON null; mapping it to null lets callers
		// test a value with == null.
		return value == JSONObject.NULL ? null : value;
	}
}
