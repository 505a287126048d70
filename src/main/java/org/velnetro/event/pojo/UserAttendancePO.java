/*
 * Read-only record of a directory entry with a user id, names, position, company, country, email,
 * about text and picture, each null when never set.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;

/**
 * One entry of the delegates directory. titleName is the name with its title, as the list shows it.
 */
public class UserAttendancePO implements Serializable {

	/**
	 * A fixed version id: data written by Java serialization reads back only while this stays 1.
	 */
	private static final long serialVersionUID = 1L;

	private Integer userId;
	private String displayName;
	private String titleName;
	private String position;
	private String company;
	private String country;
	private String email;
	private String aboutMe;
	private String displayPicture;

	public Integer getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getPosition() {
		return position;
	}

	public String getCompany() {
		return company;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return email;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public String getDisplayPicture() {
		return displayPicture;
	}
}
