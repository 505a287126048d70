/*
 * Serializable record linking one answer string to a survey code, with a boxed Integer id.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;

public class SurveyAnswer implements Serializable {

    private static final long serialVersionUID = 1L;
    private Integer id;
    private String surveyCode;
    private String surveyAnswer;

    /**
     * Leaves id, code and answer null until their setters run.
     */
    public SurveyAnswer() {
    }

    /**
     * Stores the three values as given; none is checked, so nulls are accepted.
     */
    public SurveyAnswer(Integer id, String surveyCode, String surveyAnswer) {
        this.id = id;
        this.surveyCode = surveyCode;
        this.surveyAnswer = surveyAnswer;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSurveyCode() {
        return surveyCode;
    }

    public void setSurveyCode(String surveyCode) {
        this.surveyCode = surveyCode;
    }

    public String getSurveyAnswer() {
        return surveyAnswer;
    }

    public void setSurveyAnswer(String surveyAnswer) {
        this.surveyAnswer = surveyAnswer;
    }

}
