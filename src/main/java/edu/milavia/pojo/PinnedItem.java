package edu.milavia.pojo;

/**
 * A row of a pinned-section list: type 1 is a section header that stays pinned, type 0 an item.
 */
public class PinnedItem {

	private int type;
	private Object data;
	private int sectionPosition;
	private int listPosition;

	public PinnedItem(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}
}
