/*
 * One survey question with its position, survey code, main and sub text, and its choices as a list
 * of String arrays. It is not Serializable, and it sorts by seq ascending through compareTo.
 */
package org.velnetro.event.pojo;

import java.util.List;

public class SurveyQuestion implements Comparable<SurveyQuestion> {

    private int seq;
    private String surveyCode;
    private String mainQuestion;
    private String subQuestion;
    /**
     * Element layout is set by whoever builds the list; nothing here checks array lengths, and the
     * getter returns the same list.
     */
    private List<String[]> choice;

    public SurveyQuestion() {
    }

    public SurveyQuestion(int seq, String sCode, String mainQ, String subQ, List<String[]> c) {
        this.seq = seq;
        this.surveyCode = sCode;
        this.mainQuestion = mainQ;
        this.subQuestion = subQ;
        this.choice = c;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSurveyCode() {
        return surveyCode;
    }

    public void setSurveyCode(String surveyCode) {
        this.surveyCode = surveyCode;
    }

    public String getMainQuestion() {
        return mainQuestion;
    }

    public void setMainQuestion(String mainQuestion) {
        this.mainQuestion = mainQuestion;
    }

    public String getSubQuestion() {
        return subQuestion;
    }

    public void setSubQuestion(String subQuestion) {
        this.subQuestion = subQuestion;
    }

    public List<String[]> getChoice() {
        return choice;
    }

    public void setChoice(List<String[]> choice) {
        this.choice = choice;
    }

    @Override
    public int compareTo(SurveyQuestion another) {
        int compare = another.getSeq();
        return this.seq - compare;
    }

}
