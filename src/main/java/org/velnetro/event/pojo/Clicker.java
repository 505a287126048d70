/*
 * Serializable question with a user's id and a list of answer choices. The two-argument
 * constructor seeds every new question with two choices coded A and B with empty text. The
 * no-argument constructor leaves the list null until setChoices runs.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Clicker implements Serializable {

	private static final long serialVersionUID = 1L;
	private String question;
	private Integer userId;
	private List<ClickerChoice> choices;
	
	public Clicker() {}
	
	public Clicker(String question, Integer userId) {
		this.question = question;
		this.userId = userId;
		// Capacity 5 only presizes the list; it still starts with the two entries below and can
		// grow past five.
		this.choices = new ArrayList<Clicker.ClickerChoice>(5);
		this.choices.add(new ClickerChoice("A",""));
		this.choices.add(new ClickerChoice("B",""));
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public List<ClickerChoice> getChoices() {
		return choices;
	}
	public void setChoices(List<ClickerChoice> choices) {
		this.choices = choices;
	}
	/**
	 * Non-static inner class, so each choice is created through a Clicker instance and holds a
	 * reference to it; serializing a choice also writes that Clicker.
	 */
	public class ClickerChoice implements Serializable {
		private static final long serialVersionUID = 1L;
		private String choiceCode;
		private String choiceText;
		
		public ClickerChoice() {}
		
		public ClickerChoice(String choiceCode, String choiceText) {
			this.choiceCode = choiceCode;
			this.choiceText = choiceText;
		}
		
		public String getChoiceCode() {
			return choiceCode;
		}
		public void setChoiceCode(String choiceCode) {
			this.choiceCode = choiceCode;
		}
		public String getChoiceText() {
			return choiceText;
		}
		public void setChoiceText(String choiceText) {
			this.choiceText = choiceText;
		}
		
	}
}
