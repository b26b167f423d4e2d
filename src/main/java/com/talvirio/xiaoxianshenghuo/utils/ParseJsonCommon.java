package com.talvirio.xiaoxianshenghuo.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a JSON array of objects into model objects through their String setters.
 */
public class ParseJsonCommon {

	/**
	 * One new instance of clazz for each object of the array; each name of the object that has a
	 * setter (name "a_b" goes to setA_b) is set to its value as text. Other names are skipped.
	 */
	public static List<Object> parseJsonData(String json, Class<?> clazz) throws Exception {
		List<Object> list = new ArrayList<Object>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Object bean = clazz.newInstance();
			Iterator<String> keys = item.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.length() == 0) {
					continue;
				}
				Method setter;
				try {
					setter = clazz.getMethod("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), String.class);
				} catch (NoSuchMethodException e) {
					continue;
				}
				setter.invoke(bean, item.isNull(key) ? null : item.getString(key));
			}
			list.add(bean);
		}
		return list;
	}
}
