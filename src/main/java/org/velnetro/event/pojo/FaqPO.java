/*
 * Serializable record of one submitted text with its id, submitter and submission time. Only the
 * implicit no-argument constructor exists, so every field starts null and is filled through
 * setters. The Date is stored and returned as the same object.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;
import java.util.Date;

public class FaqPO implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String faqText;
	private String submitBy;
	private Date submitDatetime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFaqText() {
		return faqText;
	}

	public void setFaqText(String faqText) {
		this.faqText = faqText;
	}

	public String getSubmitBy() {
		return submitBy;
	}

	public void setSubmitBy(String submitBy) {
		this.submitBy = submitBy;
	}

	public Date getSubmitDatetime() {
		return submitDatetime;
	}

	public void setSubmitDatetime(Date submitDatetime) {
		this.submitDatetime = submitDatetime;
	}

}
