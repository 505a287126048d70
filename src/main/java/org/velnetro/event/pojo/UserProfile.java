/*
 * A mutable profile with a getter and a setter for every field. It is built empty and then filled
 * field by field, whether by hand or by a deserializer.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;

/**
 * The user's own profile fields; displayPicture is the URL of the profile picture.
 */
public class UserProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayName;
	private String title;
	private String company;
	private String country;
	private String position;
	private String aboutMe;
	private String displayPicture;

	/**
	 * Leaves every field null until its setter runs.
	 */
	public UserProfile() {
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public String getDisplayPicture() {
		return displayPicture;
	}

	public void setDisplayPicture(String displayPicture) {
		this.displayPicture = displayPicture;
	}
}
