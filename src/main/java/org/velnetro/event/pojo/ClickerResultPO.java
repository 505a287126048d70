/*
 * Serializable pair of a choice code and a count for it. Count is a boxed Integer, so it is null
 * after the no-argument constructor and must be checked before arithmetic.
 */
package org.velnetro.event.pojo;

import java.io.Serializable;

public class ClickerResultPO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String choiceCode;
	private Integer count;
	
	public ClickerResultPO() {}
	
	public ClickerResultPO(String choiceCode, Integer count) {
		this.choiceCode = choiceCode;
		this.count = count;
	}
	public String getChoiceCode() {
		return choiceCode;
	}
	public void setChoiceCode(String choiceCode) {
		this.choiceCode = choiceCode;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	
	
}
