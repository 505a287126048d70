package org.velnetro.event.pojo;

import java.util.Date;
import java.util.List;

/**
 * A user's survey of a topic; submitDatetime stays null until it is submitted.
 */
public class SurveyPO {

	private List<SurveyAnswer> surveyAnswerList;
	private Date submitDatetime;

	public List<SurveyAnswer> getSurveyAnswerList() {
		return surveyAnswerList;
	}

	public Date getSubmitDatetime() {
		return submitDatetime;
	}
}
