/*
 * Holds fixed values for the app: the web service base address, a sender ID, the Twitter tag and
 * its search address, a contact address, and the folder name used for downloaded resources.
 */
package org.velnetro.event.core;

public class Constants {
	public static final String WEBSERVICE_HOST= "https://api.conference.example/";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String TWITTER_TAG = "#eLFA2016 ";
	public static final String TWITTER_URL = "https://mobile.twitter.com/search?q=%23eLFA2016";
	public static final String DEVELOPER_EMAIL = "app@conference.example";
	public static final String DOWNLOADED_RESOURCE_PATH= "resourses";
}
