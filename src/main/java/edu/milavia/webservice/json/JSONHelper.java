/*
 * Reads one JSONObject member as typed data by writing the member back to JSON text and parsing it
 * with the given Gson.
 */
package edu.milavia.webservice.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * A missing key makes get throw JSONException before Gson runs.
	 */
	public static <T> T extractDataFromJson(JSONObject jsonData, String key, Class<T> className, Gson gson) throws JsonSyntaxException, JSONException {
		return gson.fromJson(jsonData.get(key).toString(), className);
	}
	
	public static Collection<?> extractListDataFromJson(JSONObject jsonData, String key, Type type, Gson gson) throws JsonSyntaxException, JSONException {
		return gson.fromJson(jsonData.get(key).toString(), type);
	}
}
