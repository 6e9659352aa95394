package com.lanlavia.lib.utils;

import com.google.gson.Gson;

import java.util.Map;

public class GsonUtil {

	private static final Gson GSON = new Gson();

	/** Parses the JSON into the class; null for null input, and Gson's exception for bad JSON. */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String beanToJson(Object bean) {
		return GSON.toJson(bean);
	}

	/** Writes the map as a JSON object. */
	public static String mapToJson(Map<String, String> map) {
		return GSON.toJson(map);
	}
}
