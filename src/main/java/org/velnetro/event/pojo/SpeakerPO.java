package org.velnetro.event.pojo;

import java.io.Serializable;

/**
 * A speaker of a topic; profileDetail tells whether a speaker profile can be opened.
 */
public class SpeakerPO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer userId;
	private String name;
	private boolean profileDetail;

	public String getName() {
		return name;
	}

	public Integer getUserId() {
		return userId;
	}

	public boolean isProfileDetail() {
		return profileDetail;
	}
}
