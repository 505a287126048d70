package edu.milavia.webservice.json;

import org.json.JSONObject;

/**
 * One answer of the web service: its code, message and the data objects keyed by class name.
 */
public class Output {

	private String code;
	private String message;
	private JSONObject dataObjects;

	public Output(String code, String message) {
		this(code, message, null);
	}

	public Output(String code, String message, JSONObject dataObjects) {
		this.code = code;
		this.message = message;
		this.dataObjects = dataObjects;
	}

	public String getCode() {
		return code;
	}

	public JSONObject getJsonObject() {
		return dataObjects;
	}
}
