package com.fenmevio.qh.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

/**
 * JSON校验
 * 
 */
public class JsonValidator {

	/**
	 * True only when the whole text is one well-formed JSON object (strict syntax, nothing after
	 * it); plain text, arrays and null give false.
	 */
	public boolean validate(String text) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		try {
			JsonReader reader = new JsonReader(new StringReader(text));
			reader.setLenient(false);
			JsonElement element = new Gson().getAdapter(JsonElement.class).read(reader);
			if (reader.peek() != JsonToken.END_DOCUMENT) {
				return false;
			}
			return element != null && element.isJsonObject();
		} catch (Exception e) {
			return false;
		}
	}
}
