package org.velnetro.event.core;

import android.app.Application;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.milavia.webservice.json.Output;
import edu.milavia.webservice.json.OutputDeserializer;

import java.util.Locale;

import org.velnetro.event.pojo.User;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the logged-in user, the web service tokens, the Gson that reads the
 * service's answers and the service itself, and applies the language chosen on the home screen.
 */
public class ElfaApp extends Application {

	/**
	 * System property that points the app at another web service base URL (ending with a slash).
	 */
	public static final String HOST_PROPERTY = "elfa.webservice.host";

	public static User USER;
	public static String TOKEN_ID;
	public static String TOKEN_KEY;
	/**
	 * Dates in the service's answers, and in the user stored on the device, use this one format.
	 */
	public static Gson gson = new GsonBuilder().registerTypeAdapter(Output.class, new OutputDeserializer())
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	public static ElfaService elfaService;

	@Override
	public void onCreate() {
		super.onCreate();
		elfaService = new Retrofit.Builder().baseUrl(System.getProperty(HOST_PROPERTY, Constants.WEBSERVICE_HOST))
				.addConverterFactory(GsonConverterFactory.create(gson)).build().create(ElfaService.class);

		String language = PreferenceManager.getDefaultSharedPreferences(this).getString(Locale.class.getName(), null);
		if (language != null) {
			Configuration config = getResources().getConfiguration();
			config.locale = new Locale(language);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}
}
