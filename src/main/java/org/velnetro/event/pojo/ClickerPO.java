package org.velnetro.event.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One clicker question with its choices; userChoice is the id of the choice this user answered,
 * null while unanswered.
 */
public class ClickerPO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String question;
	private List<Choice> choices;
	private Integer userChoice;

	public Integer getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	public List<Choice> getChoices() {
		return choices;
	}

	public Integer getUserChoice() {
		return userChoice;
	}

	public void setUserChoice(Integer userChoice) {
		this.userChoice = userChoice;
	}

	public static class Choice implements Serializable {

		private static final long serialVersionUID = 1L;

		private Integer id;
		private String code;
		private String text;

		public Integer getId() {
			return id;
		}

		public String getCode() {
			return code;
		}

		public String getText() {
			return text;
		}
	}
}
