/*
 * Pairs a topic file's service fields, all read-only, with a download stage that has a setter so
 * it can change on the device.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * A downloadable file of a topic. downloadStage is kept on the device only.
 */
public class TopicResourcePO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String documentName;
	private String description;
	private Date lastUpdatedDatetime;
	private String fileName;
	private String fileUrl;
	/**
	 * Gson skips transient fields and builds through the no-argument constructor, so a parsed
	 * resource starts at NOT_DOWNLOAD; Java deserialization runs no initializer and leaves this
	 * null.
	 */
	private transient DownloadStage downloadStage = DownloadStage.NOT_DOWNLOAD;

	public Integer getId() {
		return id;
	}

	public String getDocumentName() {
		return documentName;
	}

	public String getDescription() {
		return description;
	}

	public Date getLastUpdatedDatetime() {
		return lastUpdatedDatetime;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public DownloadStage getDownloadStage() {
		return downloadStage;
	}

	public void setDownloadStage(DownloadStage downloadStage) {
		this.downloadStage = downloadStage;
	}
}
