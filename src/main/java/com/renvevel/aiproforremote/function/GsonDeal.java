package com.renvevel.aiproforremote.function;

import com.google.gson.Gson;

/**
 * JSON text of the cloud service's replies to their objects.
 */
public class GsonDeal {
	static Gson gson = new Gson();

	public static Object jsonObjectFromString(String json, Class<?> cls) {
		return gson.fromJson(json, cls);
	}
}
