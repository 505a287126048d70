/*
 * Read-only record of a photo with its id, caption, full and thumbnail URLs and uploader. Every
 * field is a reference type that stays null when never set.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;

/**
 * One shared photo; uploadedBy is the uploader's user id.
 */
public class PhotoPO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String caption;
	private String photoUrl;
	private String thumbnailUrl;
	private Integer uploadedBy;

	public Integer getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public Integer getUploadedBy() {
		return uploadedBy;
	}
}
