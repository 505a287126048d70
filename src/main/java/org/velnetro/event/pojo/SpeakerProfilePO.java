/*
 * Serializable record of one speaker and their talk. It is built either empty or all at once
 * through the eight-argument constructor, then read and changed through plain getters and setters.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;

public class SpeakerProfilePO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String company;
	private String profile;
	private String topicTitle;
	private String synopsis;
	/**
	 * Accessors are getAbstrac and setAbstrac, so any mapping by property name must use this exact
	 * spelling.
	 */
	private String abstrac;
	/**
	 * Stored as text only; nothing here loads or checks the URL.
	 */
	private String imageUrl;
	
	/**
	 * Leaves every field null.
	 */
	public SpeakerProfilePO() {}
	
	/**
	 * Values are assigned in parameter order with no checks; seven are Strings, so two swapped at
	 * a call site still compile.
	 */
	public SpeakerProfilePO(Integer id, String name, String company,
			String profile, String topicTitle, String synopsis, String abstrac,
			String imageUrl) {
		this.id = id;
		this.name = name;
		this.company = company;
		this.profile = profile;
		this.topicTitle = topicTitle;
		this.synopsis = synopsis;
		this.abstrac = abstrac;
		this.imageUrl = imageUrl;
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	public String getSynopsis() {
		return synopsis;
	}
	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}
	public String getAbstrac() {
		return abstrac;
	}
	public void setAbstrac(String abstrac) {
		this.abstrac = abstrac;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	
}
