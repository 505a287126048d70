/*
 * Builds an Output from a response object carrying a code, an optional message and a dataObjects
 * member; any exception while reading them yields an Output with code "9000" instead.
 */
package edu.milavia.webservice.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class OutputDeserializer implements JsonDeserializer<Output> {

	@Override
	public Output deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {

		JsonElement jsonElement;
		Output output;

		try {

			// A missing code gives a null element here, so the call fails and the fallback Output
			// is returned.
			String code = je.getAsJsonObject().get("code").getAsString();

			String message = "";
			jsonElement = je.getAsJsonObject().get("message");

			// An absent or JSON-null message keeps the empty string.
			if (jsonElement != null && !jsonElement.isJsonNull())
				message = je.getAsJsonObject().get("message").getAsString();

			JSONObject dataObjects = null;
			jsonElement = je.getAsJsonObject().get("dataObjects");

			// A missing "dataObjects" member is treated as a malformed response
			if (!(jsonElement.isJsonNull()))
				dataObjects = new JSONObject(je.getAsJsonObject().get("dataObjects").getAsJsonObject().toString());

			// An explicit JSON null for dataObjects passes a null JSONObject to Output.
			output = new Output(code, message, dataObjects);

		} catch (Exception e) {
			output = new Output("9000", null);
		}

		return output;
	}
}
