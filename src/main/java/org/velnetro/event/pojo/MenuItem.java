package org.velnetro.event.pojo;

/**
 * A row of a menu list: its text and icon.
 */
public class MenuItem {

	private String text;
	private int icon;

	public MenuItem(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public int getIcon() {
		return icon;
	}
}
