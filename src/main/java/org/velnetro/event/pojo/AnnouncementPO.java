/*
 * A read-only announcement: title, text and creation time, with getters and no setters.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;
import java.util.Date;

public class AnnouncementPO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String announcement;
	private Date createdDatetime;

	public String getTitle() {
		return title;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public Date getCreatedDatetime() {
		return createdDatetime;
	}
}
